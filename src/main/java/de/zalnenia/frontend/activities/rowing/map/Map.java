/*
 * A LinearLayout subclass that holds a log tag and offers only the plain Context constructor.
 */
package de.zalnenia.frontend.activities.rowing.map;

import android.content.Context;
import android.widget.LinearLayout;

public class Map extends LinearLayout {

   public static final String TAG = "MAP_View";

   public Map(Context context) {
      super(context);
   }


}
