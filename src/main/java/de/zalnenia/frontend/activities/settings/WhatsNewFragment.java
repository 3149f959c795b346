/*
 * Shows a "what's new" dialog built from the features_new XML resource. onCreateView starts
 * parsing on a background executor, which stores the result in the volatile pendingData field and
 * posts showPendingFeatureDescription to a main-thread Handler. showFeatureDescription turns
 * release groups into WhatsNewGroupItem views and loose features into WhatsNewItem views. onPause
 * drops the posted callback, and onResume renders whatever is still pending, so a result that
 * arrives while the fragment is paused is shown on resume. hideDialogHeader can run before or
 * after onCreateView: it sets a flag that onCreateView reads, and it hides any views that already
 * exist.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.LanguageStorage;
import de.zalnenia.backend.tools.Tools;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.custumviews.DialogHeader;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

public class WhatsNewFragment extends ErgoDialogFragment {

	/**
	 * Created in onCreateView on the main thread, so runnables posted to it run there; onPause
	 * empties its queue.
	 */
	Handler uiHandler;
	DialogHeader dialogHeader;
	/**
	 * Set by hideDialogHeader and read in onCreateView, so a call made before the view exists
	 * still hides the header, subheader and backgrounds.
	 */
	boolean hideHeader;
	View view;
	/**
	 * Hand-off slot from the worker thread to the main thread; volatile so the write made by the
	 * executor is seen by the posted runnable and by onResume.
	 */
	volatile List<Object> pendingData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.whats_new_fragment, container, false);
		dialogHeader = view.findViewById(R.id.dialogHeader);
		dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
			@Override
			public void onClickEvent(View v) {
				dismiss();
			}
		});
		dialogHeader.setTitle(getString(R.string.whats_new));
		if(hideHeader) {
			dialogHeader.setVisibility(View.GONE);
			view.setBackground(null);
			((TextView)view.findViewById(R.id.subheader)).setVisibility(View.GONE);
        }

		uiHandler = new Handler();
		// On an XML or I/O error only a log entry is written and nothing is posted, so the dialog
		// stays open with no entries.
		DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads().execute(new Runnable() {
			@Override
			public void run() {
				try {
					final List<Object> mData = loadFeatureDescriptions();
					// Stored before posting so that if onPause removes the callback first,
					// onResume still finds the list and shows it.
					pendingData = mData;
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							showPendingFeatureDescription();
						}
					});
				} catch (XmlPullParserException e) {
					Timber.e(e);
				} catch (IOException e) {
					Timber.e(e);
				}
			}
		});

		// The blurred app background is applied only while the header is shown; a null drawable
		// leaves the layout's own background in place.
		if(!hideHeader) {
			RelativeLayout rLay = view.findViewById(R.id.background_layout);
			Drawable mBackground = ErgoApplication.getBackgroundDrawableBlurred();
			if(mBackground != null) {
				rLay.setBackground(mBackground);
			}
		}
		return view;
	}

	/**
	 * Adds views in list order to the background LinearLayout; a null or empty list closes the
	 * dialog instead of showing an empty one.
	 */
	public void showFeatureDescription(List<Object> mData) {
		if (mData == null || mData.isEmpty()){
			dismiss();
			return;
		}
		LinearLayout background = view.findViewById(R.id.background);
		boolean isFirstItem = true;

		for (Object data : mData) {
			if (data instanceof WhatsNewGroupHolder) {
				// Äußerer XML-Block → eingeklappter Header-Kasten
				WhatsNewGroupHolder groupHolder = (WhatsNewGroupHolder) data;
				WhatsNewGroupItem groupItem = new WhatsNewGroupItem(ErgoApplication.getInstance());

				if (groupHolder.getVersion() != null) groupItem.setVersion(groupHolder.getVersion());
				if (groupHolder.getTitle() != null) groupItem.setTitle(groupHolder.getTitle());
				if (groupHolder.getDescription() != null) groupItem.setDescription(groupHolder.getDescription());
				groupItem.setBeta(groupHolder.isBeta());

				// Summary-Items als flache Textpassagen
				for (WhatsNewItemHolder summary : groupHolder.summaryItems) {
					groupItem.addSummaryItem(summary.getTitle(), summary.getDescription(), summary.getVersionData());
				}
				// Detail-Items als WhatsNewItem
				for (WhatsNewItemHolder detail : groupHolder.detailItems) {
					groupItem.addDetailItem(detail.getTitle(), detail.getDescription(), detail.getVersionData(), detail.isBeta());
				}
				// Erster Eintrag automatisch auf
				groupItem.setExpanded(isFirstItem);
				background.addView(groupItem);

			} else if (data instanceof WhatsNewItemHolder) {
				// Flacher Eintrag ohne Group-Wrapper
				WhatsNewItemHolder dataHolder = (WhatsNewItemHolder) data;
				WhatsNewItem item = new WhatsNewItem(ErgoApplication.getInstance());

				if (dataHolder.getTitle() != null) item.setTitle(dataHolder.getTitle());
				if (dataHolder.getDescription() != null) item.setDescription(dataHolder.getDescription());
				if (dataHolder.getGif() != null) item.addGif(dataHolder.getGif());
				if (dataHolder.getVersionData() != null) item.setVersionData(dataHolder.getVersionData());
				if (dataHolder.isBeta()) item.setBeta(true);

				background.addView(item);
			}

			isFirstItem = false;
		}
	}

	/**
	 * Pull-parses the XML once from start to end: release_group tags open a group holder, feature
	 * tags build item holders, and a closing release_group tag appends the group. Features outside
	 * any open group go straight into the result list.
	 */
	public List<Object> loadFeatureDescriptions() throws XmlPullParserException, IOException {
		Timber.i("Start loading xml-doc");
		List<Object> list = new LinkedList<>();
		// The XML comes from the current activity's resources, while the default title comes from
		// the application's resources.
		final Resources res = ErgoApplication.getCurrentActivity().getResources();
		final XmlResourceParser xml = res.getXml(R.xml.features_new);
		try {
		String defaultTitle = ErgoApplication.getInstance().getResources().getString(R.string.whats_new_default_title);

		// Sprache bestimmen → spezifische Attribute wählen
		String langKey = LanguageStorage.getSelectedLanguage();
		String titleAttr, descAttr;
		// Any language code not listed here, for example "pt", uses the English attribute names.
		switch (langKey) {
			case "de": titleAttr = "title_de"; descAttr = "desc_de"; break;
			case "fr": titleAttr = "title_fr"; descAttr = "desc_fr"; break;
			case "it": titleAttr = "title_it"; descAttr = "desc_it"; break;
			case "nl": titleAttr = "title_nl"; descAttr = "desc_nl"; break;
			case "es": titleAttr = "title_es"; descAttr = "desc_es"; break;
			default:   titleAttr = "title_en"; descAttr = "desc_en"; break;
		}

		// Carries the last seen version forward, across group boundaries as well, for features
		// that have no version attribute of their own.
		String defaultVersion = null;
		WhatsNewGroupHolder currentGroup = null;

		int eventType = xml.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = xml.getName();
				if (tag.equals("release_group")) {
					// Neue Gruppe beginnen
					currentGroup = new WhatsNewGroupHolder();
					String groupTitle = resolveLocalizedAttr(xml, titleAttr, "title_en", defaultTitle);
					String groupDesc = resolveLocalizedAttr(xml, descAttr, "desc_en", "");
					currentGroup.setTitle(groupTitle);
					currentGroup.setDescription(groupDesc);

					String version = xml.getAttributeValue(null, "version");
					if (version != null && !version.isEmpty()) {
						// A group without a version attribute, or with an empty one, keeps the
						// inherited defaultVersion and leaves its own version null.
						defaultVersion = version;
						currentGroup.setVersion(version);
					}

					String beta = xml.getAttributeValue(null, "beta");
					currentGroup.setBeta("true".equalsIgnoreCase(beta));

				} else if (tag.equals("feature")) {
					// Feature-Eintrag
					WhatsNewItemHolder holder = new WhatsNewItemHolder();
					String title = resolveLocalizedAttr(xml, titleAttr, "title_en", defaultTitle);
					String desc = resolveLocalizedAttr(xml, descAttr, "desc_en", "");
					holder.setTitle(title);
					holder.setDescription(desc);
					holder.addGif(xml.getAttributeValue(null, "gif"));

					String version = xml.getAttributeValue(null, "version");
					// Example: a group with version "5.2" holds a feature with no version, which
					// gets "5.2"; a following feature with "5.3" moves the default to "5.3" for
					// the features after it.
					if (version == null) version = defaultVersion;
					if (version != null) defaultVersion = version;
					holder.setVersionData(version);

					String beta = xml.getAttributeValue(null, "beta");
					String eleven = xml.getAttributeValue(null, "eleven");
					String betaOnly = xml.getAttributeValue(null, "betaOnlyVisible");
					String preBetaOnly = xml.getAttributeValue(null, "preBetaOnlyVisible");

					boolean visible;
					// When "eleven" is present it alone decides visibility; otherwise the mere
					// presence of betaOnlyVisible or preBetaOnlyVisible hides the feature,
					// whatever their values.
					if (eleven != null) {
						visible = ErgoApplication.isEightEleven();
					} else {
						visible = betaOnly == null && preBetaOnly == null;
					}

					if (visible) {
						// In Gruppe einordnen oder als Top-Level hinzufügen
						if (currentGroup != null) {
							currentGroup.summaryItems.add(holder);
						} else {
							// Flacher Eintrag ohne Group
							list.add(holder);
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Groups enter the list on their closing tag, so a group with no visible features
				// is still added, and a feature after the closing tag becomes a top-level entry.
				if (xml.getName().equals("release_group") && currentGroup != null) {
					list.add(currentGroup);
					currentGroup = null;
				}
			}
			eventType = xml.next();
		}

		} finally {
			// Closes the parser whether parsing succeeds or throws; exceptions still propagate to
			// the executor task.
			xml.close();
		}
		Timber.i("End Document");
		return list;
	}

	/** Lokalisiertes Attribut auflösen: spezifisches Attribut → Englisch → Default */
	private String resolveLocalizedAttr(XmlResourceParser xml, String primaryAttr, String fallbackAttr, String defaultValue) {
		String value = xml.getAttributeValue(null, primaryAttr);
		// An attribute that is present but empty is returned as it is and does not fall through to
		// English.
		if (value != null) return value;
		value = xml.getAttributeValue(null, fallbackAttr);
		if (value != null) return value;
		return defaultValue;
	}

	/**
	 * Struct class to hold data in an object
	 */
	static class WhatsNewItemHolder{
		String title;
		String description;
		String gif;
		/**
		 * Exposed through getVersionData and setVersionData; it may hold a version inherited from
		 * an earlier tag.
		 */
		String version;
		boolean beta;
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getGif() {
			return gif;
		}
		public void addGif(String gif) {
			this.gif = gif;
		}
		public String getVersionData() {
			return version;
		}
		public void setVersionData(String version) {
			this.version = version;
		}
		public boolean isBeta() {
			return beta;
		}
		public void setBeta(boolean beta) {
			this.beta = beta;
		}
	}

	/**
	 * Gruppen-Container für Release-Gruppen (eingeklappter Header + Summary + Details)
	 */
	static class WhatsNewGroupHolder {
		String title;
		String description;
		String version;
		boolean beta;
		/**
		 * Initialised empty so the loops in showFeatureDescription never meet null lists.
		 */
		List<WhatsNewItemHolder> summaryItems = new LinkedList<>();
		List<WhatsNewItemHolder> detailItems = new LinkedList<>();

		public String getDescription() { return description; }
		public void setDescription(String description) { this.description = description; }
		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public String getVersion() { return version; }
		public void setVersion(String version) { this.version = version; }
		public boolean isBeta() { return beta; }
		public void setBeta(boolean beta) { this.beta = beta; }
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes only the posted render call; the parsed list stays in pendingData for onResume.
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		showPendingFeatureDescription();
	}

	/**
	 * Reads the volatile field once and clears it before rendering, so the posted runnable and
	 * onResume cannot both add the same entries.
	 */
	private void showPendingFeatureDescription() {
		List<Object> data = pendingData;
		if (data != null) {
			pendingData = null;
			showFeatureDescription(data);
		}
	}

	/**
	 * Hides the existing header, subheader and both backgrounds, which undoes the blurred
	 * background set in onCreateView.
	 */
	public void hideDialogHeader() {
		if(dialogHeader != null) {
			dialogHeader.setVisibility(View.GONE);
		}
		if(view!= null) {
			view.setBackground(null);
			RelativeLayout rLay = view.findViewById(R.id.background_layout);
			rLay.setBackground(null);
			((TextView)view.findViewById(R.id.subheader)).setVisibility(View.GONE);
		}
		// Recorded so that an onCreateView that runs later applies the same hiding.
		hideHeader = true;
	}
}
