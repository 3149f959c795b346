/*
 * Contract for a map backend: it supplies its ErgoMapFeature, builds a map View from a Context,
 * and initializes a root view given a callback Runnable.
 */
package de.zalnenia.frontend.activities.rowing.map;

import android.content.Context;
import android.view.View;

import de.zalnenia.frontend.activities.rowing.map.core.ErgoMapFeature;

public interface GenericMapProvider {
    ErgoMapFeature<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?> getFeature();

    View createMapView(Context context);

    void initializeMap(View rootView, Runnable callback);

}
