// Stand-in for the Mapbox Maps SDK's LogoPlugin (holds its settings).
package com.mapbox.maps.plugin.logo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LogoPlugin {
    private final LogoSettings settings = new LogoSettings();

    public void updateSettings(Function1<LogoSettings, Unit> block) {
        block.invoke(settings);
    }

    public LogoSettings getSettings() {
        return settings;
    }
}
