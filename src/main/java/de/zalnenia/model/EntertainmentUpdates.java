package de.zalnenia.model;

import java.util.Map;

/**
 * The entertainment apps' download data, keyed by app name (e.g. "youtube", "ergoupdater"), as
 * read from the database node entertainmentUpdates and kept in the file cache.
 */
public class EntertainmentUpdates {

    private Map<String, AppInfo> apps;

    public EntertainmentUpdates() {
    }

    public Map<String, AppInfo> getApps() {
        return apps;
    }

    public void setApps(Map<String, AppInfo> apps) {
        this.apps = apps;
    }

    public AppInfo getAppData(String name) {
        return apps == null ? null : apps.get(name);
    }
}
