package de.zalnenia.frontend.activities.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalnenia.R;

/**
 * Compound view: a header line above a block of legal text.
 */
public class LegalParagraph extends RelativeLayout {
	
	private final TextView headerView;
	private final TextView textView;
	

	public LegalParagraph(Context context) {
		super(context);
		
		// Inflates with attachToRoot true, so the layout's views become children of this
		// RelativeLayout. The lookups below depend on this.
		LayoutInflater.from(context).inflate(
				R.layout.legal_paragraph_item, this, true);
		
		headerView = (TextView) findViewById(R.id.paragraph_header);
		textView = (TextView) findViewById(R.id.paragraph_text);
	}

	/**
	 * Installs the given title to the header container.
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.headerView.setText(title);
	}

	/**
	 * Installs the given text to the text container.
	 * 
	 * @param desc
	 */
	public void setDescription(String desc) {
		this.textView.setText(desc);
	}

}
