// Stand-in for the Mapbox Maps SDK's AttributionPlugin (holds its settings).
package com.mapbox.maps.plugin.attribution;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AttributionPlugin {
    private final AttributionSettings settings = new AttributionSettings();

    public void updateSettings(Function1<AttributionSettings, Unit> block) {
        block.invoke(settings);
    }

    public AttributionSettings getSettings() {
        return settings;
    }
}
