/*
 * Holds the download URL, version and MD5 string describing one app package, with a toString for
 * logging; values arrive either through the three-argument constructor or through setters after
 * the empty one.
 */
package de.zalnenia.model;

public class AppInfo {

    private String downloadUrl;


    private String version;


    /**
     * Stored exactly as given; nothing here checks its length or format.
     */
    private String md5;

    public AppInfo(String downloadUrl, String version, String md5) {
        this.downloadUrl = downloadUrl;
        this.version = version;
        this.md5 = md5;
    }

    /**
     * Leaves all three fields null until the setters run, so toString then prints null for each.
     */
    public AppInfo() {
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", version='" + version + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getVersion() {
        return version;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
