/*
 * Collapsible view for one release group. A click on the header toggles between two states.
 * Collapsed shows the description preview with the chevron rotated 180 degrees; expanded shows the
 * full description and the summary and detail containers with the chevron at 0. Summary entries
 * are built in code as plain TextViews, and detail entries are WhatsNewItem rows.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;

/**
 * Eingeklappter Container für eine Release-Gruppe.
 * Zeigt Version + Titel + kurze Zusammenfassung.
 */
public class WhatsNewGroupItem extends LinearLayout {

	private final TextView versionLabel;
	private final TextView betaBadge;
	private final ImageView chevron;
	private final TextView titleTV;
	private final TextView descPreview;
	private final LinearLayout expandedContent;
	private final LinearLayout summaryContainer;
	private final LinearLayout detailContainer;
	private final TextView descFull;
	/**
	 * Starts false, but the visibilities on screen come from the layout XML until setExpanded is
	 * first called.
	 */
	private boolean isExpanded = false;

	public WhatsNewGroupItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.whats_new_group_item, this, true);

		versionLabel = findViewById(R.id.group_version_label);
		betaBadge = findViewById(R.id.group_beta_badge);
		chevron = findViewById(R.id.group_chevron);
		titleTV = findViewById(R.id.group_title);
		descPreview = findViewById(R.id.group_desc_preview);
		expandedContent = findViewById(R.id.group_expanded_content);
		descFull = findViewById(R.id.group_desc_full);
		summaryContainer = findViewById(R.id.group_summary_container);
		detailContainer = findViewById(R.id.group_detail_container);

		// Klick auf Header → Ein-/Ausklappen
		View header = findViewById(R.id.group_header);
		// Only the header reacts to clicks, so taps inside the expanded content do not collapse
		// it.
		header.setOnClickListener(v -> toggleExpand());
	}

	public void setVersion(String ver) {
		// A null or empty version leaves the label with whatever text the layout gives it.
		if (ver != null && !ver.isEmpty()) {
			String fVer = getContext().getString(R.string.formatted_version, ver);
			versionLabel.setText(fVer);
		}
	}

	public void setTitle(String title) {
		titleTV.setText(title);
	}

	public void setDescription(String desc) {
		// The same text goes into both the preview and the full field, so switching state never
		// needs to copy it.
		descPreview.setText(desc);
		descFull.setText(desc);
	}

	public void setBeta(boolean isBeta) {
		betaBadge.setVisibility(isBeta ? View.VISIBLE : View.GONE);
	}

	/** Top-Features als flache Textpassage hinzufügen (ohne GIFs) */
	public void addSummaryItem(String title, String description) {
		addSummaryItem(title, description, null);
	}

	/** Top-Features als flache Textpassage hinzufügen (ohne GIFs), mit optionaler Version */
	public void addSummaryItem(String title, String description, String version) {
		// Wrapper für Version + Title + Description
		LinearLayout wrapper = new LinearLayout(getContext());
		wrapper.setOrientation(VERTICAL);
		LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Converts 16 dp to pixels and truncates: at density 1.5 this gives 24 px, at 2.0 it gives
		// 32 px.
		wrapperParams.bottomMargin = (int)(16 * getContext().getResources().getDisplayMetrics().density);
		wrapper.setLayoutParams(wrapperParams);

		// Version
		if (version != null && !version.isEmpty()) {
			TextView versionTV = new TextView(getContext());
			versionTV.setText(getContext().getString(R.string.formatted_version, version));
			// ARGB with full alpha: opaque grey for the version line, and opaque black below for
			// the title and description.
			versionTV.setTextColor(0xFF6E6E6E);
			versionTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			versionTV.setTypeface(versionTV.getTypeface(), android.graphics.Typeface.BOLD);
			wrapper.addView(versionTV);
		}

		// Titel als Headline (22dp, fett)
		TextView titleTV = new TextView(getContext());
		// The title view is always added, even for a null title, while the version and description
		// lines are skipped when null or empty.
		titleTV.setText(title);
		titleTV.setTextColor(0xFF000000);
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		titleTV.setTypeface(titleTV.getTypeface(), android.graphics.Typeface.BOLD);
		wrapper.addView(titleTV);

		// Beschreibung (18dp, regulär)
		if (description != null && !description.isEmpty()) {
			TextView descTV = new TextView(getContext());
			descTV.setText(description);
			descTV.setTextColor(0xFF000000);
			descTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			descTV.setPadding(0, (int)(4 * getContext().getResources().getDisplayMetrics().density), 0, 0);
			wrapper.addView(descTV);
		}

		summaryContainer.addView(wrapper);
	}

	/** Detail-Feature als WhatsNewItem hinzufügen */
	public void addDetailItem(String title, String description, String version, boolean isBeta) {
		// Null arguments are skipped so the row keeps its layout defaults.
		WhatsNewItem detailItem = new WhatsNewItem(ErgoApplication.getInstance());
		if (title != null) detailItem.setTitle(title);
		if (description != null) detailItem.setDescription(description);
		if (version != null) detailItem.setVersionData(version);
		if (isBeta) detailItem.setBeta(true);
		detailContainer.addView(detailItem);
	}

	/**
	 * Keeps isExpanded in step with the visible state so that toggleExpand flips correctly after
	 * an external call.
	 */
	public void setExpanded(boolean expanded) {
		isExpanded = expanded;
		if (expanded) {
			expandedContent.setVisibility(VISIBLE);
			descPreview.setVisibility(GONE);
			chevron.setRotation(0f);
		} else {
			expandedContent.setVisibility(GONE);
			descPreview.setVisibility(VISIBLE);
			chevron.setRotation(180f);
		}
	}

	private boolean detailsVisible = false;

	private void toggleExpand() {
		setExpanded(!isExpanded);
	}

	private void toggleDetails() {
		detailsVisible = !detailsVisible;
		detailContainer.setVisibility(detailsVisible ? VISIBLE : GONE);
	}
}
