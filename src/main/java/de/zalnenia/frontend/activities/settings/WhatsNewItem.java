/*
 * Displays one feature row inflated from whats_new_item. The setters fill the title, the
 * description, a GIF loaded through Glide with a grey placeholder, a formatted version line and a
 * beta badge.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalnenia.GlideApp;
import de.zalnenia.R;

public class WhatsNewItem extends RelativeLayout {

	private final TextView header;
	private final TextView descTV;
	private final ImageView mGifView;
	private final TextView versionHeader;
	private final TextView beta;

	public WhatsNewItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.whats_new_item, this, true);
		header = findViewById(R.id.feature_header);
		descTV = findViewById(R.id.feature_desc);
		mGifView = findViewById(R.id.gif_holder);
		versionHeader = findViewById(R.id.feature_headerversion);
		beta = findViewById(R.id.beta);
	}

	public void setTitle(String title) {
		header.setText(title);
	}

	public void setDescription(String desc) {
		descTV.setText(desc);
	}


	public void addGif(String gif) {
		// The brace-less if guards only the visibility change; the Glide load below runs for every
		// call.
		if(gif != null)
			mGifView.setVisibility(View.VISIBLE);
		GlideApp.with(this).load(gif).placeholder(R.drawable.grey_frame).into(mGifView);
	}

	public void setVersionData(String version) {
		boolean hideVersion = version == null;
		// Both null and "" clear the version line; any other value is shown through the
		// formatted_version string.
		if (hideVersion || (version != null && version.equals(""))) {
			versionHeader.setText("");
		} else {
			String fVer = getContext().getString(R.string.formatted_version, version);
			versionHeader.setText(fVer);
		}
	}

	public void setBeta(boolean isBeta) {
		// Only ever shows the badge; passing false leaves its current visibility unchanged.
		if(isBeta)
			beta.setVisibility(View.VISIBLE);
	}
}
