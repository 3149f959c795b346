/*
 * LinearLayout that inflates the map_info_window layout into itself when built from XML and adds
 * no state or behaviour of its own.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.zalnenia.R;

public class MapInfoWindow extends LinearLayout
{
	public MapInfoWindow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.map_info_window, this, true);
	}
}
