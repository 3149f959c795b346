/*
 * Shows a horizontally scrolling list of interval workouts and returns the chosen one to the
 * calling activity. The list comes from a bundled XML resource followed by user workouts stored as
 * workout1.xml, workout2.xml and so on in the app's files. Parsing runs on a background thread
 * into plain entries. The UI thread then turns those entries into tiles and records in
 * sectionStartElement where each of the four sections begins; the section bubbles, pinning and
 * unpinning all use these as view indices. Pinned custom workouts are kept as a list of file
 * numbers, persisted as a comma-separated string and shown first in the custom section, and pin,
 * unpin and delete move existing tiles instead of rebuilding them. Starting a workout stores its
 * interval configs in the application under a time-based key, puts the key into the result intent
 * and finishes.
 */
package de.zalnenia.frontend.activities.interval;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.AnalyticsEvent;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.Param;
import de.zalnenia.backend.logging.SafeAnalytics;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.persistence.IntervalStorage;
import de.zalnenia.backend.tools.Tools;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.dialogutil.DialogExtensionsKt;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.ExtendedErgoClickListener;
import de.zalnenia.frontend.Settings;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.interval.IntervalOption.IntervalColor;
import de.zalnenia.frontend.activities.startmenu.WorkoutStartingFragment;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.HorizontalRuler;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.utils.ExtensionsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

public class Interval extends ErgoActivity {
	/**
	 * Start indices within scrollLayout of the three predefined levels (slots 0 to 2) and of the
	 * custom workouts (slot 3). buildWorkoutViews copies them from the parse result, and the
	 * bubbles, pinWorkout and unpinWorkout read them to compute view positions.
	 */
	private final int[] sectionStartElement = new int[]{0, 0, 0, 0};
	private final static String TAG = Interval.class.getSimpleName();
	/**
	 * Numbers N of pinned workoutN.xml files. pinWorkout keeps it in ascending order, and that
	 * order is also the order of the pinned tiles at the head of the custom section. onCreate
	 * creates it as a CopyOnWriteArrayList filled from storage.
	 */
	List<Integer> pinnedWorkouts;
	/**
	 * Limits both how many workouts can be pinned and how many file names deleteWorkoutFromStorage
	 * considers, namely workout1.xml to workout100.xml.
	 */
	private final static int MAX_WORKOUTS_PINNED = 100;
	private NewHeader header;
    private WorkoutStartingFragment loadingWorkoutFragment;
	private EditWorkoutFragment editWorkoutFragment;
	private LinearLayout scrollLayout;
	private HorizontalScrollView scrollView;
	/**
	 * Counts taps on the custom bubble since onCreate; the "no custom intervals" notice only
	 * appears from the second tap on.
	 */
	private int customBubbleClicks;

	public void pressBtnLeft() {
		// Fires the header's back button only when it exists and is visible, so callers get the
		// same cancel result as a user tap.
		if (header != null && header.getBtnLeft() != null && header.getBtnLeft().getVisibility() == View.VISIBLE)
			header.getBtnLeft().callOnClick();
	}

	private boolean fileExists(String fname) {
		// Looks in the app's private files directory, where the custom workout files are read and
		// written.
		File file = getFileStreamPath(fname);
		return file.exists();
	}

	/**
	 * A missing attribute returns defaultValue; a present but non-numeric value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private int getAttributeIntValue(XmlPullParser xpp, String key, int defaultValue) {
		String value = xpp.getAttributeValue(null, key);
		return value != null ? Integer.parseInt(value) : defaultValue;
	}

	/**
	 * Adds a custom workout to the pinned list, persists the list and moves the tile into the
	 * pinned area at the head of the custom section. Returns false only when MAX_WORKOUTS_PINNED
	 * numbers are already pinned; a number that is already pinned returns true with nothing
	 * changed.
	 */
	public boolean pinWorkout(int workoutNum) {
		if (pinnedWorkouts == null) {
			pinnedWorkouts = new CopyOnWriteArrayList<Integer>();
			// Safety fallback: start with an empty list
			Timber.e("List of pinned workouts was not initialised");
		}
		if (pinnedWorkouts.size() >= MAX_WORKOUTS_PINNED) {
			return false;
		}

		// Check if pinned workouts is empty - special case
		if (pinnedWorkouts.size() == 0) {
			// With no pins yet, custom tiles are in file order, so the tile sits at
			// sectionStartElement[3] + workoutNum - 1. For example, with a custom start of 12,
			// workout 3 moves from index 14 to index 12.
			pinnedWorkouts.add(workoutNum);
			StringBuilder workoutString = new StringBuilder();
			for (int i = 0; i < pinnedWorkouts.size(); i++) {
				workoutString.append(pinnedWorkouts.get(i)).append(",");
			}
			// Persisted as comma-separated numbers with a trailing comma, e.g. "3,"; onCreate
			// splits this string back into the list.
			IntervalStorage.setPinnedWorkout(workoutString.toString());
			//make modification immediately
			try {
				int prevIndex = sectionStartElement[3] + workoutNum - 1; // Current position of the workout
				int childCount = scrollLayout != null ? scrollLayout.getChildCount() : 0;
				int newIndex = sectionStartElement[3]; // Pin at the start of custom intervals
				// newIndex may equal childCount, since addView accepts the position just past the
				// last child.
				if (scrollLayout == null || prevIndex < 0 || prevIndex >= childCount || newIndex < 0 || newIndex > childCount) {
					// Out of range indices are only logged, the app must not crash here
					Timber.e("pinWorkout(single): stale index prevIndex=%d childCount=%d workoutNum=%d", prevIndex, childCount, workoutNum);
				} else {
					View child = scrollLayout.getChildAt(prevIndex);
					if (child != null) {
						scrollLayout.removeViewAt(prevIndex);
						// Clamped again after the removal, because the layout now has one child
						// fewer.
						scrollLayout.addView(child, Math.min(newIndex, scrollLayout.getChildCount()));
						scrollLayout.invalidate();
					}
				}
			} catch (Exception e) {
				Timber.e(e);
				Crashlytics.logException(e);
			}
			return true;
		}

		// If workout is already pinned
		if (pinnedWorkouts.contains(workoutNum)) {
			Timber.e("trying to pin workout %d which is already pinned", workoutNum);
			return true;
		}

		// By this time, the list contains at least one value.
		int i;
		// Finds the first pinned number not below workoutNum, which is the insert position that
		// keeps the list ascending; e.g. with [2,5] and workoutNum 3 the loop stops at i = 1.
		for (i = 0; pinnedWorkouts.size() > i; i++) {
			if (pinnedWorkouts.get(i) >= workoutNum) {
				break;
			}
		}

		// Update the list
		pinnedWorkouts.add(i, workoutNum);
		StringBuilder workoutString = new StringBuilder();
		for (int j = 0; j < pinnedWorkouts.size(); j++) {
			workoutString.append(pinnedWorkouts.get(j)).append(",");
		}
		IntervalStorage.setPinnedWorkout(workoutString.toString());
		//make modification immediately
		try {
			int arrayIndex = pinnedWorkouts.indexOf(workoutNum);
			// The tile currently sits after all pinned tiles and after the unpinned workouts with
			// smaller numbers, which is (workoutNum - 1) plus the count of pinned numbers greater
			// than workoutNum. Example: pinned [2,5], pinning 3 gives [2,3,5], arrayIndex 1 and
			// size 3, so prevIndex = start + 2 + 1. The custom order 2,5,1,3,4 becomes 2,3,5,1,4
			// with newIndex = start + 1.
			int prevIndex = sectionStartElement[3] + (workoutNum - 1) + (pinnedWorkouts.size() - arrayIndex - 1); // Current position of the workout
			int newIndex = sectionStartElement[3] + arrayIndex; // Target position among the pinned workouts
			int childCount = scrollLayout != null ? scrollLayout.getChildCount() : 0;
			if (scrollLayout == null || prevIndex < 0 || prevIndex >= childCount || newIndex < 0 || newIndex > childCount) {
				Timber.e("pinWorkout: stale index prevIndex=%d newIndex=%d childCount=%d workoutNum=%d", prevIndex, newIndex, childCount, workoutNum);
			} else {
				View child = scrollLayout.getChildAt(prevIndex);
				if (child != null) {
					scrollLayout.removeViewAt(prevIndex);
					scrollLayout.addView(child, Math.min(newIndex, scrollLayout.getChildCount()));
					scrollLayout.invalidate();
				} else {
					Timber.e("The view at index %d does not exist", prevIndex);
				}
			}
		} catch (Exception e) {
			Timber.e(e);
			Crashlytics.logException(e);
		}
		return true;
	}

	/**
	 * Reverses pinWorkout: removes the number, moves the tile back to its file-order place after
	 * the remaining pinned tiles, and persists the list, or null once it is empty. Does nothing
	 * when the activity is finishing or destroyed, when the list is null, or when the number is
	 * not pinned.
	 */
	public void unpinWorkout(int workoutNum) {

		// Safety check here
		if (isFinishing() || isDestroyed()) {
			return;
		}

		if (pinnedWorkouts != null) {
			if (!pinnedWorkouts.contains(workoutNum)) {
				return;
			}
			int prevPosition = pinnedWorkouts.indexOf(workoutNum);
			// The cast selects remove(Object); remove(int) would treat workoutNum as a list index.
			pinnedWorkouts.remove((Integer) workoutNum); // We have to cast here to the value
			int prevIndex = sectionStartElement[3] + prevPosition; // position among the pinned workouts
			// Uses the shortened list: the remaining pinned tiles plus the unpinned workouts with
			// smaller numbers (workoutNum - 1 - prevPosition). Example: pinned [2,3,5], unpinning
			// 3 gives prevPosition 1 and list [2,5], so prevIndex = start + 1 and newIndex = start
			// + 2 + 1. The order 2,3,5,1,4 becomes 2,5,1,3,4.
			int newIndex = sectionStartElement[3] + pinnedWorkouts.size() + (workoutNum - prevPosition - 1); // position after the pinned workouts
			if (scrollLayout != null) {
				try {
					int childCount = scrollLayout.getChildCount();
					if (prevIndex < 0 || prevIndex >= childCount || newIndex < 0 || newIndex > childCount) {
						// Out of range indices are only logged, the app must not crash here
						Timber.e("unpinWorkout: stale index prevIndex=%d newIndex=%d childCount=%d workoutNum=%d pinnedIndex=%d", prevIndex, newIndex, childCount, workoutNum, prevPosition);
					} else {
						View child = scrollLayout.getChildAt(prevIndex);
						if (child != null) {
							scrollLayout.removeViewAt(prevIndex);
							scrollLayout.addView(child, Math.min(newIndex, scrollLayout.getChildCount()));
							scrollLayout.invalidate();
						}
					}
				} catch (Exception e) {
					Timber.e(e);
					Crashlytics.logException(e);
				}
			}

			if (pinnedWorkouts.size() > 0) {
				StringBuilder workoutString = new StringBuilder();
				for (int i = 0; i < pinnedWorkouts.size(); i++) {
					workoutString.append(pinnedWorkouts.get(i)).append(",");
				}
				IntervalStorage.setPinnedWorkout(workoutString.toString());
			} else {
				IntervalStorage.setPinnedWorkout(null);
			}
		}
	}

	@SuppressWarnings("unused")
	private boolean isPinnedWorkout(int workoutNum) {
		return (pinnedWorkouts != null) && pinnedWorkouts.contains(workoutNum);
	}

	/**
	 * Renumbers pins after file workoutRemovedNum is deleted and later files move down one number.
	 * It first unpins the deleted workout, which also moves its tile, then decrements every pinned
	 * number above it. Example: pinned [2,5,7], deleting 5 gives [2,7], then [2,6], stored as
	 * "2,6,".
	 */
	private void updatePinnedWorkouts(int workoutRemovedNum) {
		unpinWorkout(workoutRemovedNum);
		if (pinnedWorkouts == null || pinnedWorkouts.size() <= 0) {
			return;
		}
		int i;
		for (i = 0; pinnedWorkouts.size() > i; i++) {
			// workoutRemovedNum is no longer in the list, so this stops at the first greater
			// number.
			if (pinnedWorkouts.get(i) >= workoutRemovedNum) {
				break;
			}
		}
		for (; pinnedWorkouts.size() > i; i++) {
			pinnedWorkouts.set(i, pinnedWorkouts.get(i) - 1);
		}
		StringBuilder workoutString = new StringBuilder();
		for (int j = 0; j < pinnedWorkouts.size(); j++) {
			workoutString.append(pinnedWorkouts.get(j)).append(",");
		}
		IntervalStorage.setPinnedWorkout(workoutString.toString());
	}

	/**
	 * Deletes a custom workout file and closes the gap by renaming each later file one number
	 * down, after renumbering the pins. Tiles are only retagged here, not removed. Names not
	 * shaped like workoutN.xml are only logged.
	 */
	public void deleteWorkoutFromStorage(String fileName) {
		boolean[] fileIsDeleted = new boolean[Math.max(0, MAX_WORKOUTS_PINNED)];
		String[] filenames = new String[Math.max(0, MAX_WORKOUTS_PINNED)];
		for (int i = 0; i < filenames.length; i++) {
			filenames[i] = String.format("workout%d.xml", i + 1);
		}
		if (fileName.matches("\\workout\\d{1,3}\\.xml")) {
			// Splitting on 't' and '.' turns "workout12.xml" into "workou", "12" and "xml", so
			// tokens[1] holds the number.
			String[] tokens = fileName.split("[t.]"); // Delimiters
			int index = Integer.parseInt(tokens[1]);
			updatePinnedWorkouts(index);
			// Move every succeeding file to a file with index - 1 and delete the highest file
			int j = index - 1;
			// Walks on from the deleted slot while the next file exists, renaming filenames[i + 1]
			// onto filenames[i]. With files 1 to 4 and workout2 deleted, file 3 becomes 2, file 4
			// becomes 3, and j ends at index 3.
			for (int i = j; i < (filenames.length - 1) && fileExists(filenames[i + 1]); i++) {
				File file = getApplicationContext().getFileStreamPath(filenames[i + 1]);
				File file2 = getApplicationContext().getFileStreamPath(filenames[i]);
				fileIsDeleted[i + 1] = file.renameTo(file2);
				// The shifted workout's tile keeps editing the file under its new number.
				View shifted = scrollLayout != null ? scrollLayout.findViewWithTag(filenames[i + 1]) : null;
				if (shifted != null)
					shifted.setTag(filenames[i]);
				j = i + 1;
			}
			// j is the chosen file itself when no later file existed; otherwise it is the last
			// slot a file was moved away from.
			File file = getApplicationContext().getFileStreamPath(filenames[j]);
			// only delete if file exists
			if (file.exists() && !file.delete())
				Timber.e("workout file not deleted");
		} else {
			Timber.d("unexpected filename %s", fileName);
		}
	}

	/**
	 * Renames a workout to a new name and saves it directly
	 * @param fileName the workout file name that shall be renamed
	 * @param newNameText the new workout name
	 */

	public void renameCustomWorkout(String fileName, String newNameText) throws XmlPullParserException, IOException {
	    // A missing file is ignored. Only the first workout element under workouts/workoutlevel is
	    // renamed. The document is written back to the same file with indentation, and any parse,
	    // query or write failure is logged and rethrown as IOException.
	    if (fileExists(fileName)) {
			// Create DocumentBuilderFactory
			DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations where the parser supports it
			try {
				// A parser without this feature only logs a warning, and parsing goes on without
				// the restriction.
				df.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				Timber.w(e, "DOCTYPE restriction not supported");
			}
			try {
				// Get workout path
				DocumentBuilder docBuilder = df.newDocumentBuilder();
				Document doc = docBuilder.parse(getFileStreamPath(fileName));
				doc.getDocumentElement().normalize();
				// Get the first workout tag
				XPath xPath = XPathFactory.newInstance().newXPath();
				Element node = (Element) xPath.evaluate("//workouts/workoutlevel/workout", doc, XPathConstants.NODE);
				// Set the new name
				node.setAttribute("name", newNameText);
				doc.getDocumentElement().normalize();
				// Save the workout
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				DOMSource source = new DOMSource(doc);
				StreamResult result = new StreamResult(getFileStreamPath(fileName));
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.transform(source, result);
				Timber.d("XML file %s updated successfully. New workout name: %s", fileName, node.getAttribute("name"));
			} catch (SAXException | ParserConfigurationException | IOException | TransformerException | XPathExpressionException e) {
				Timber.e(e);
				throw new IOException(e);
			}
		}
	}
	
	/**
	 * Output of parseWorkouts, built off the UI thread and handed to buildWorkoutViews: the
	 * section start indices plus one entry per workout in document order.
	 */
	private static final class ParseResult {
		final int[] sectionStartElements = new int[]{0, 0, 0, 0};
		final List<WorkoutEntry> entries = new ArrayList<>();
	}

	/**
	 * Plain data for one tile, gathered while parsing so that no views are touched on the
	 * background thread. insertIndex stays -1 unless the workout is pinned and its target index is
	 * reachable. lastResistance holds the previous interval's level for the pause label.
	 */
	private static final class WorkoutEntry {
		String title = "";
		String workoutId;
		String filename;
		boolean isCustomSection;
		boolean isPinned;
		boolean isRepeatInterval;
		int customCount;
		int numberRepeats;
		int special_option;
		int imageRes;
		int insertIndex = -1;
		String topRightText;
		IntervalColor color;
		final List<WorkoutIntervalConfig> configs = new ArrayList<>();
		final List<CharSequence[]> listItems = new ArrayList<>();
		int lastResistance = -1;
	}

	/**
	 * Reads the bundled workout list, then each custom file in turn (workout1.xml, workout2.xml,
	 * …) up to the first missing number. One pull loop serves all of them by swapping the parser
	 * whenever a document ends. pinnedSnapshot supplies the pinned numbers, so the live list is
	 * never read here; showSection runs this on a background thread.
	 */
	private ParseResult parseWorkouts(List<Integer> pinnedSnapshot) throws XmlPullParserException, IOException {
		Timber.i("Start loading xml-doc (background)");
		XmlPullParser xpp;
		String strFile = "workout_intervals.xml";
		String lookForFile;
		// 0 before any level tag, then 1 to 3 for accepted workoutlevel tags, and 5 while custom
		// files are read; it picks the tile colour and marks custom entries.
		int section = 0;
		// Number of workouts seen so far, which is also the view index the next tile gets when
		// appended.
		int workoutcount = 0;
		WorkoutEntry activeWorkout = null;
		FileInputStream fis = null;
		// Number of the custom file being read; it stays 0 while the bundled resource is parsed.
		int custom = 0;
		ParseResult result = new ParseResult();

		xpp = getResources().getXml(R.xml.workout_intervals);

		boolean doLoop = true;
		int eventType = xpp.getEventType();
		try {
		do {

			// The end of each document, the resource's included, triggers a look for the next
			// custom file.
			if (eventType == XmlPullParser.END_DOCUMENT) {
				custom++;
				lookForFile = "workout" + custom + ".xml";
				if (fileExists(lookForFile)) {
					Timber.d("workout" + custom + ".xml exists");
					section = 5; 
					if (null != fis)
						fis.close();
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					xpp = factory.newPullParser();
					File inFile = getFileStreamPath("workout" + custom + ".xml");
					strFile = "workout" + custom + ".xml";
					fis = new FileInputStream(inFile);
					// eventType is still END_DOCUMENT here, so the next() at the bottom of the
					// loop pulls the first event of the new file.
					xpp.setInput(fis, null);
					if (custom == 1) {
						// Custom workouts start the fourth section
						result.sectionStartElements[3] = workoutcount;
					}
				} else {
					Timber.d("workout" + custom + ".xml does not exist");
					doLoop = false;
					Tools.closeQuietly(fis);
					Timber.i("End Document (background parsing complete)");
					break;
				}
			} else if (eventType == XmlPullParser.START_TAG) {
				if (xpp.getName().equals("workout")) {

					activeWorkout = new WorkoutEntry();
					activeWorkout.isCustomSection = (section == 5);
					activeWorkout.filename = strFile;
					activeWorkout.customCount = custom;
					try {
						// A missing special_option leaves 0, and a non-numeric one resets it to 0;
						// 0 means no special handling.
						String special_option_string = xpp.getAttributeValue(null, "special_option");
						Timber.d("special option is %s", special_option_string);
						if(special_option_string != null) {
							activeWorkout.special_option = Integer.parseInt(special_option_string);
						}
					}
					catch (Exception e) {
						activeWorkout.special_option = 0;
					}

					if(activeWorkout.special_option != 0) Timber.i("Found a special config interval!");



					String name = xpp.getAttributeValue(null, "name");
					activeWorkout.workoutId = name;
					try {
						Timber.d("name_resource is %s", name);
						// For predefined workouts the name attribute is a string resource name.
						// "custom" and "benutzerdefiniert" map to the generic custom title, and a
						// missing name gives an empty title.
						if (name != null && !name.equals("custom") && !name.equals("benutzerdefiniert")) {
							name = getResources().getString(getResources().getIdentifier(name, "string", getPackageName()));
						} else if (name != null && (name.equals("custom") || name.equals("benutzerdefiniert"))) {
							name = getResources().getString(getResources().getIdentifier("interval_title_custom", "string", getPackageName()));
						} else {
							name = "";
						}
					} catch (Resources.NotFoundException e) {
						Timber.e("interval name %s not found", name);
						// getIdentifier returns 0 for an unknown name, so getString throws. Custom
						// workouts then keep the raw attribute text as their title, while
						// predefined or nameless workouts get the default title.
						if (name == null || name.equals("") || section != 5) {
							name = getResources().getString(getResources().getIdentifier("interval_title_default", "string", getPackageName()));
						}
					}
					activeWorkout.title = name;

					// Only custom workouts can be pinned, and custom equals the N of workoutN.xml,
					// which is what the pinned list stores.
					activeWorkout.isPinned = (section == 5) && pinnedSnapshot.contains(custom);
					String subname = xpp.getAttributeValue(null, "length_desc");
					activeWorkout.topRightText = subname;
					String strImageRes = null;
					try {
						strImageRes = xpp.getAttributeValue(null, "icon");
						if (null != strImageRes) {
							// getIdentifier returns 0 for an unknown icon, and buildWorkoutViews
							// treats 0 as no image.
							activeWorkout.imageRes = getResources().getIdentifier(strImageRes, "drawable", "de.zalnenia");
						} else {
							Timber.w("Could not find Icon Image: %s", strImageRes);
						}
					} catch (Exception exp) {
						Timber.w(exp, "Could not find Icon Image");
					}

					try {
						String strRepeat = xpp.getAttributeValue(null, "repeat");
						if (null != strRepeat) {
							activeWorkout.isRepeatInterval = Boolean.parseBoolean(strRepeat);
						}
					} catch (Exception e) {
						Timber.w(e, "no repeat flag set");
					}

					try {
						String strNumberRepeats = xpp.getAttributeValue(null, "numberRepeats");
						if (null != strNumberRepeats) {
							activeWorkout.numberRepeats = Integer.parseInt(strNumberRepeats);
						}
					} catch (Exception e) {
						Timber.w(e, "number of repeats not defined");
					}

					Timber.d("repeated interval: %b, number repeats %d",activeWorkout.isRepeatInterval, activeWorkout.numberRepeats);

					switch (section) {
						case 1:
							activeWorkout.color = IntervalColor.GREEN;
							break;
						case 2:
							activeWorkout.color = IntervalColor.YELLOW;
							break;
						case 3:
							activeWorkout.color = IntervalColor.ORANGE;
							break;
						case 4:
							activeWorkout.color = IntervalColor.RED;
							break;
						case 5:
							activeWorkout.color = IntervalColor.SMURF;
							break;
						default:
							break;
					}

					if ((section == 5) && activeWorkout.isPinned) {
						int prevIndex = pinnedSnapshot.indexOf(custom); //find the old index
						Timber.d("workout %d is pinned, nr %d in pinned, section start is %d", custom, prevIndex, result.sectionStartElements[3]);
						// A pinned tile goes to the custom start plus its place in the snapshot.
						// The bound against workoutcount keeps the index reachable when the tiles
						// are added in order. Example: custom start 12 and pinned [1,3]: workout1
						// arrives at count 12 and gets 12, and workout3 arrives at count 14 and
						// gets 13, ahead of workout2.
						int newIndex = result.sectionStartElements[3] + prevIndex; // Current section start
						if (newIndex <= workoutcount) {
							activeWorkout.insertIndex = newIndex;
						}
					}
					result.entries.add(activeWorkout); // add workout to list

					workoutcount++;

				}

				// Interval tags met before any workout tag are skipped by the null check.
				if (xpp.getName().equals("interval") && (activeWorkout != null)) {

					CharSequence time_text = "";
					// A missing resistance counts as 0, which the step below turns into 3.
					int resistance = getAttributeIntValue(xpp, "resistance", 0);
					String notificationTextId = xpp.getAttributeValue(null, "text");
					String notificationText = "";
					// An unknown text or title resource name falls back to the generic
					// notification strings; an absent attribute leaves an empty string.
					if (notificationTextId != null) {
						try {
							notificationText = getResources().getString(
									getResources().getIdentifier(notificationTextId, "string", getPackageName()));
						} catch (Resources.NotFoundException e) {
							Timber.e("interval notification text %s not found", notificationTextId);
							notificationText = getResources().getString(
									getResources().getIdentifier("generic_interval_notification", "string", getPackageName()));
						}
					}

					String notificationTitleId = xpp.getAttributeValue(null, "title");
					String notificationTitle = "";
					if (notificationTitleId != null) {
						try {
							notificationTitle = getResources().getString(
									getResources().getIdentifier(notificationTitleId, "string", getPackageName()));
						} catch (Resources.NotFoundException e) {
							Timber.e("interval notification title %s not found", notificationTitleId);
							notificationTitle = getResources().getString(
									getResources().getIdentifier("generic_interval_title", "string", getPackageName()));
						}
					}

					float pace = 0.0f;
					String pacestr = xpp.getAttributeValue(null, "pace");
					// An unparsable pace is logged and stays 0, which selects the constructors
					// without a pace.
					if(pacestr != null) {
						try {
							pace = Float.parseFloat(pacestr);
						}
						catch(NumberFormatException e){
							Timber.e("cannot parse pace %s", pacestr);
						}
					}

					if (resistance == 0)
						resistance = 3;

					String resistance_text;
					if (resistance >= 0) {
						if (resistance == 0)
							resistance_text = "auto";
						else
							resistance_text = getResources().getString(R.string.resistance_level) + " " + resistance;
					} else {
						resistance_text = "";
					}

					// Levels outside 0 to 15 are stored as 0; the label text was already built
					// from the original value.
					if (resistance < 0 || resistance > 15) {
						resistance = 0;
					}

					String type = xpp.getAttributeValue(null,"type");

					if("duration".equals(type)) {
						int duration = getAttributeIntValue(xpp, "value", 0);
						time_text = convertDuration(duration);
						activeWorkout.listItems.add(new CharSequence[]{time_text, resistance_text});
						activeWorkout.lastResistance = resistance;

						WorkoutIntervalConfig config = null;
						if(pace > 0) {
							config = new WorkoutIntervalConfig.Duration(duration,pace);
						} else {
							config = new WorkoutIntervalConfig.Duration(duration);
						}
						config.setResistanceLevel(resistance, true);
						config.setNotificationTitle(notificationTitle);
						config.setNotificationText(notificationText);

						if(activeWorkout.isCustomSection == false && activeWorkout.workoutId != null) {
							String myPreDefinedId = activeWorkout.workoutId;
							// The predefined id is the workout name without its "interval_title_"
							// prefix, e.g. "interval_title_x" becomes "x". Custom workouts get no
							// id.
							myPreDefinedId = myPreDefinedId.replaceFirst("^interval_title_","");
							config.setPreDefinedTrainingId(myPreDefinedId);
							Timber.d("this is my predefined workout %s", myPreDefinedId);
						}
						activeWorkout.configs.add(config);

					}

					if("distance".equals(type)) {
						int distance = getAttributeIntValue(xpp, "value", 0);
						time_text = convertDistance(distance);
						activeWorkout.listItems.add(new CharSequence[]{time_text, resistance_text});
						activeWorkout.lastResistance = resistance;

						WorkoutIntervalConfig config = null;
						if(pace > 0) {
							config = new WorkoutIntervalConfig.Distance(distance,pace);
						} else {
							config = new WorkoutIntervalConfig.Distance(distance);
						}
						config.setResistanceLevel(resistance, true);
						config.setNotificationTitle(notificationTitle);
						config.setNotificationText(notificationText);
						if(activeWorkout.isCustomSection == false && activeWorkout.workoutId != null) {
							String myPreDefinedId = activeWorkout.workoutId;
							myPreDefinedId = myPreDefinedId.replaceFirst("^interval_title_","");
							config.setPreDefinedTrainingId(myPreDefinedId);
							Timber.d("this is my predefined workout %s", myPreDefinedId);
						}
						activeWorkout.configs.add(config);
					}

					if("pause".equals(type)) {
						int pause = getAttributeIntValue(xpp, "value", 0);
						String carryOverState = xpp.getAttributeValue(null, "isEnabled");
						// On a predefined workout, a resistance attribute on a pause carries that
						// level into the pause; isEnabled="true" does so for any workout.
						boolean carryOverEnabled = xpp.getAttributeValue(null, "resistance") != null;
						WorkoutIntervalConfig config = new WorkoutIntervalConfig.Pause(pause);
						Timber.d("checking the workouts %s and the enable is %s", config.hasResistanceLevel(), carryOverState);
						if (carryOverState != null && carryOverState.equals("true") ) {
							config.setCarryOverResistanceEnabled(true);
							config.setResistanceLevel(resistance, config.isCarryOverResistanceEnabled());
						}

						else if(activeWorkout.isCustomSection == false && carryOverEnabled) {
							config.setResistanceLevel(resistance, true);
						}

						String pause_resistance_text;


						// The pause label shows a level only when it is positive and differs from
						// the previous interval's level.
						if (resistance != activeWorkout.lastResistance && resistance > 0) {
							pause_resistance_text = getResources().getString(R.string.resistance_level) + " " + resistance;
						} else {
							pause_resistance_text = "";
						}

						time_text = convertPause(pause);

						activeWorkout.listItems.add(new CharSequence[]{time_text, pause_resistance_text});
						activeWorkout.lastResistance = resistance;

						config.setNotificationTitle(notificationTitle);
						if(activeWorkout.isCustomSection == false && activeWorkout.workoutId != null) {
							String myPreDefinedId = activeWorkout.workoutId;
							myPreDefinedId = myPreDefinedId.replaceFirst("^interval_title_","");
							config.setPreDefinedTrainingId(myPreDefinedId);
							Timber.d("this is my predefined workout %s", myPreDefinedId);
						}
						activeWorkout.configs.add(config);

					}
				}

				// Each accepted workoutlevel records where its level starts and advances section.
				// Only levels 0 to 2 pass the check, because slot 3 holds the custom start. The
				// cap keeps section at 5 once custom files are read.
				if (xpp.getName().equals("workoutlevel")) {
					int sect = getAttributeIntValue(xpp, "level", 0);
					if ((sect >= 0) && (sect < result.sectionStartElements.length - 1)) {
						result.sectionStartElements[sect] = result.entries.isEmpty() ? 0 : workoutcount;
						if (section < 5) {
							section++;
						}
					}
				}
			}

			eventType = xpp.next();

		} while (doLoop);
		} finally {
			Tools.closeQuietly(fis);
		}

		return result;
	}

	/**
	 * Runs on the UI thread with a finished ParseResult. It publishes the section starts to
	 * sectionStartElement, then creates one IntervalOption per entry in order, wires its tap and
	 * long-tap handlers and adds it to scrollLayout. Pinned entries are inserted at their computed
	 * index; all others are appended.
	 */
	private void buildWorkoutViews(ParseResult result) {
		System.arraycopy(result.sectionStartElements, 0, sectionStartElement, 0, sectionStartElement.length);

		for (WorkoutEntry entry : result.entries) {
			IntervalOption intervalOption = new IntervalOption(Interval.this);
			intervalOption.setTitle(entry.title);
			if ((entry.topRightText != null))
				intervalOption.setTopRightText(entry.topRightText);
			if ((entry.imageRes != 0))
				intervalOption.setImageRes(entry.imageRes);
			if (entry.color != null)
				intervalOption.setColor(entry.color);
			if (entry.isPinned)
				intervalOption.setPinned(true);

			for (CharSequence[] li : entry.listItems) {
				intervalOption.addListItem(li[0], li[1]);
			}

			final String titleName = entry.title;
			final List<WorkoutIntervalConfig> currentConfigs = entry.configs;
			final int specialMode = entry.special_option;
			final boolean repeated = entry.isRepeatInterval;
			final int repeatCount = entry.numberRepeats;
			final boolean isCustomSection = entry.isCustomSection;
			final String filename = entry.filename;
			final int customCount = entry.customCount;
			// The tag holds the workout's file name. deleteWorkoutFromStorage finds tiles by it
			// and rewrites it, and the long-tap handler reads it at tap time, so a tile shifted by
			// a deletion edits its new file.
			intervalOption.setTag(filename);
			intervalOption.setOnClickListener(new ExtendedErgoClickListener("predefined-interval", intervalOption) {
				@Override
				public void onClickEvent(View v) {
					// The stored start option decides whether to involve an entertainment app.
					// "entertainment" uses the stored app or asks each time, "always" first asks
					// between rowing alone and entertainment, and any other value starts rowing
					// directly.
					switch (ExperimentalFeatureStorage.getStartTrainingOption()) {
						case "entertainment":
							if (ExtensionsKt.selectedStartRowingOptionAlwaysAsk()) {
								DialogExtensionsKt.openRowingSelectedEntertainment(v.getContext(), selectedStartApp -> {
									startCurrentIntervalOption(titleName, currentConfigs, specialMode, repeated, repeatCount, selectedStartApp);
									return null;
								});
								break;
							} else {
								String selectedStartApp = ExperimentalFeatureStorage.getStartEntertainmentOption();
								startCurrentIntervalOption(titleName, currentConfigs, specialMode, repeated, repeatCount, selectedStartApp);
								break;
							}
						case "always":
							DialogExtensionsKt.dialogSelectTrainingOption(v.getContext(), selectedStartApp -> {
								// Choosing the option labelled by R.string.rudern starts the
								// workout without an entertainment app.
								if (selectedStartApp.equals(getString(R.string.rudern))) {
									startCurrentIntervalOption(titleName, currentConfigs, specialMode, repeated, repeatCount);
								} else {
									DialogExtensionsKt.openRowingSelectedEntertainment(v.getContext(), selectedSartEntertainment -> {
										startCurrentIntervalOption(titleName, currentConfigs, specialMode, repeated, repeatCount, selectedSartEntertainment);
										return null;
									});
								}
								return null;
							});
							break;
						case "default_rowing":
						default:
							startCurrentIntervalOption(titleName, currentConfigs, specialMode, repeated, repeatCount);
							break;
					}

				}

			});
			intervalOption.setOnLongClickListener(v -> {
				// Only custom workouts open the editor; a long tap on any tile is still consumed.
				if (isCustomSection) {
					Timber.d("long click - editing workout %d with filename %s", customCount, intervalOption.getTag());
					openEditWorkoutFragment((String) intervalOption.getTag(), intervalOption);
					Timber.d("long click - result is %d", scrollLayout.getChildCount());
				}
				return true;
			});

			//Handling position of pinned items here
			if (entry.isPinned && entry.insertIndex >= 0) {
				try {
					int safeIndex = Math.min(entry.insertIndex, scrollLayout.getChildCount());
					scrollLayout.addView(intervalOption, safeIndex);
				} catch (Exception e) {
					Timber.e(e);
					scrollLayout.addView(intervalOption);
				}
			} else {
			    if(handleSpecialOptionSettings(entry.special_option)) {
			    	intervalOption.setVisibility(View.VISIBLE);
				} else {
			    	intervalOption.setVisibility(View.GONE);
				}
				scrollLayout.addView(intervalOption);
			}
		}
	}

	/**
	 * Option 1 tiles are visible only while the challenge mode showing setting is active; every
	 * other value is visible.
	 */
	private boolean handleSpecialOptionSettings(int special_option) {

		switch(special_option) {
			case 1:
				Timber.i("Found FIBO interval selector!");
				if (Settings.isChallengeModeSHOWINGActive()) {
					return true;
				} else {
					return false;
				}
			default:
				return true;
		}
	}

	/**
	 * Starts a single run. Shows the loading fragment, stores the config list in the application
	 * under a hex key made from the current time, returns that key and the chosen app in a
	 * RESULT_OK intent, and finishes.
	 */
	private void startRowingWithWorkout(List<WorkoutIntervalConfig> config, String selectedEntertainmentStartApp) {
		openLoadingWorkoutFragment();

		String configKey = Long.toHexString(System.currentTimeMillis());
		ErgoApplication.addPendingConfig(configKey, config);
		Timber.d("config size when startRowingWithWorkout %s ", config.size());
		Intent result = new Intent();
		result.putExtra("de.zalnenia.keys.intent.extra.workout.config", configKey);
		result.putExtra("start.entertainemnt.app",selectedEntertainmentStartApp);

		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Like the single run, but also flags the result to repeat without end; a null config cancels
	 * instead.
	 */
	public void startRowingWithWorkout(List<WorkoutIntervalConfig> config, boolean repeat, String selectedEntertainmentEntertainmentStartApp) {
		openLoadingWorkoutFragment();

		if(config == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		String configKey = Long.toHexString(System.currentTimeMillis());
		ErgoApplication.addPendingConfig(configKey, config);
		Intent result = new Intent();
		result.putExtra("de.zalnenia.keys.intent.extra.workout.config", configKey);
		result.putExtra("start.entertainemnt.app",selectedEntertainmentEntertainmentStartApp);
		result.putExtra("de.zalnenia.keys.intent.extra.workout.repeat",repeat);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Runs the workout a fixed number of times by concatenating the list, e.g. 3 intervals with
	 * repeat 2 give 6 entries. -1 delegates to the endless variant, and 0, values below -1 or a
	 * null config cancel. Only the -1 path shows the loading fragment.
	 */
	public void startRowingWithWorkout(List<WorkoutIntervalConfig> config, int repeat, String selectedEntertainmentStartApp) {

		if(config == null || repeat < -1 || repeat == 0) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		if(repeat == -1) {
			//unlimited repeat
			startRowingWithWorkout(config, true, selectedEntertainmentStartApp);
			return;
		}

		String configKey = Long.toHexString(System.currentTimeMillis());

		if(repeat > 1) {
			//If the workout has to be repeated a number of times this number of times the workout is added to the
			//list of steps that will be executed
			List<WorkoutIntervalConfig> allConfigs = new ArrayList<>();
			for (int ii = 0; ii < repeat; ii++) {
				allConfigs.addAll(config);
			}
			ErgoApplication.addPendingConfig(configKey, allConfigs);

		} else if(repeat == 1) {
			ErgoApplication.addPendingConfig(configKey, config);
		}

		Intent result = new Intent();
		result.putExtra("start.entertainemnt.app",selectedEntertainmentStartApp);
		result.putExtra("de.zalnenia.keys.intent.extra.workout.config", configKey);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Shows the editor for one custom workout file and removes a previous editor that is still
	 * visible. The fragment receives this activity, the file name and the tile.
	 */
	private void openEditWorkoutFragment(String filename, final IntervalOption currentIntervalOption) {
		FragmentManager fm = getSupportFragmentManager();
		EditWorkoutFragment prevFragment = null;
		if (editWorkoutFragment != null && editWorkoutFragment.isVisible()) {
			prevFragment = editWorkoutFragment;
		}

		editWorkoutFragment = new EditWorkoutFragment();
		editWorkoutFragment.setIntervalActivity(this);
		editWorkoutFragment.setFilename(filename);
		editWorkoutFragment.setIntervalOption(currentIntervalOption);
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		if (prevFragment != null) {
			ft.remove(prevFragment);
		}
		if (!editWorkoutFragment.isAdded()) {
			ft.add(R.id.fragment_holder, editWorkoutFragment, "loginDialog");
			// Added to the back stack, so a back press pops the editor.
			ft.addToBackStack(null).commit();
		}
	}

	/**
	 * Removes a tile from the list and ignores null. It then ends any view transition on the tile
	 * and requests a fresh layout of the list.
	 */
	public void removeIntervalOptionFromView(IntervalOption option) {
		if (option == null) {
			return;
		}
		if (scrollLayout != null) {
			scrollLayout.removeView(option);
			scrollLayout.endViewTransition(option);
			scrollLayout.forceLayout();
		}
	}

	public void closeEditWorkoutFragment() {
		if (editWorkoutFragment != null) {
			try {
				editWorkoutFragment.dismiss();
				scrollLayout.invalidate();
			} catch (Exception e) {
				Timber.e(e);
			}
		}
	}

	/**
	 * Under 1000 metres whole metres are shown, e.g. 999 gives "999 m"; otherwise float
	 * kilometres, e.g. 1500 gives "1.5 km".
	 */
	private String convertDistance(int value) {
		if (value < 1000) {
			return value + " m";
		} else {
			return (value / 1000f) + " km";
		}
	}
	
	/**
	 * Formats seconds as minutes:seconds with a "min" suffix at 65% size, e.g. 125 gives "2:05
	 * min".
	 */
	private CharSequence convertDuration(int duration) {
		int seconds = duration % 60;
		int minutes = duration / 60;

		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(String.format(Locale.getDefault(), "%d:%02d", minutes, seconds))
		  .append(' ');
		
		int start = sb.length();
		sb.append("min");
		sb.setSpan(new RelativeSizeSpan(0.65f), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return sb;
	}

	/**
	 * Same minutes:seconds text as convertDuration, followed by a second line with the pause label
	 * at 55% size in light grey.
	 */
	private CharSequence convertPause(int duration) {
		int seconds = duration % 60;
		int minutes = duration / 60;

		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(String.format(Locale.getDefault(), "%d:%02d", minutes, seconds))
				.append(' ');

		int start = sb.length();
		sb.append("min");
		sb.setSpan(new RelativeSizeSpan(0.65f), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		sb.append('\n');

		int start2 = sb.length();
		sb.append(getResources().getString(R.string.pause_interval));
		sb.setSpan(new RelativeSizeSpan(0.55f), start2, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_grey)), start2, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sb;
	}


	/**
	 * Clears the list and reloads all workouts. The pinned list is copied on the calling thread,
	 * parsing runs on a background executor, and the tiles are built back on the UI thread unless
	 * the activity is finishing or destroyed by then. Parse and IO errors are only logged, so the
	 * list stays empty.
	 */
	private void showSection(int section) {

		scrollLayout.removeAllViews();

		final List<Integer> pinnedWorkoutsSnapshot = new ArrayList<>(pinnedWorkouts);
		DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads().execute(
				() -> {
					try {
						ParseResult result = parseWorkouts(pinnedWorkoutsSnapshot);
						if (!isDestroyed() && !isFinishing()) {
							runOnUiThread(() -> buildWorkoutViews(result));
						}
					} catch (XmlPullParserException | IOException e) {
						Timber.e(e);
					}
				}
		);

	}

	@Override
	public void onResume() {
		// Reports the activity and logs a screen-open analytics event when analytics is available.
		super.onResume();

		ErgoApplication.reportActivity(this);

		Bundle bundle = new Bundle();
		bundle.putString(Param.SCREEN_NAME.key, "interval");
		bundle.putString(Param.SCREEN_ACTION.key, "open");
		if (SafeAnalytics.get() != null) {
			SafeAnalytics.get().log(AnalyticsEvent.SCREEN_VIEW, bundle);
		}
	}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

        setContentView(R.layout.interval);

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.overviewlayout);
		Drawable blurredBackground = ErgoApplication.getBackgroundDrawableBlurred();
		if (null != blurredBackground)
			mainLayout.setBackground(blurredBackground);

		// The list must exist before showSection below copies it.
		pinnedWorkouts = new CopyOnWriteArrayList<Integer>();

		String savedValues = IntervalStorage.getPinnedWorkout();
		// The stored string looks like "2,6,"; split drops the trailing empty piece, so every
		// value parsed is a number.
		if (savedValues != null && !savedValues.equals("")) {
			String values[] = savedValues.split(",");
			for (String value : values) {
				pinnedWorkouts.add(Integer.parseInt((value)));
			}
		}

		header = (NewHeader)findViewById(R.id.header1);
		header.setBtnLeft(getString(R.string.back));
		header.setBtnLeftImage(R.drawable.btn_left_image);
		final Button buttonLeft = header.getBtnLeft();
		buttonLeft.setOnClickListener(new ErgoOnClickListener("close-header") {
			@Override
			public void onClickEvent(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		final Button btnRight = header.getBtnRight();
		String title = getString(R.string.new_custom_interval);
		header.setBtnRight(title);
		// On API 23 and later the colour state list comes from Resources with a null theme; older
		// versions use AppCompatResources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Timber.w("using state list");
			btnRight.setTextColor(this.getResources().getColorStateList(R.color.backbuttonstylecolor, null));
		}
		else {
			Timber.w("Using regular coloring");
			btnRight.setTextColor(AppCompatResources.getColorStateList(this, R.color.backbuttonstylecolor));
		}
		btnRight.setOnClickListener(new ErgoOnClickListener("new-workout") {
			@Override
			public void onClickEvent(View v) {
				// The new-custom-interval button finishes with its own result code, which the
				// caller interprets.
				setResult(2553);
				finish();
			}
		});

		MultiLineBubbleTable multiLineBubbleTable = (MultiLineBubbleTable) findViewById(R.id.multiLineBubbleTable1);
		HorizontalRuler horizontalRuler = (HorizontalRuler) findViewById(R.id.horizontalRuler1);
		scrollLayout = (LinearLayout) findViewById(R.id.scroll_layout);
		scrollView = (HorizontalScrollView)findViewById(R.id.horizontal_scrollview);

		// Starts the background load; the bubbles below read sectionStartElement only when tapped.
		showSection(1);

		Bubble bubble1 = new Bubble(this, getString(R.string.interval_simple), R.drawable.icon_weight);
		bubble1.setBubbleBackgroundRessource(R.drawable.button_round_light_green);
		bubble1.setOnClickListener(new ErgoOnClickListener("easy-workout") {
			@Override
			public void onClickEvent(View v) {
				// getChildAt returns null for an index without a child, e.g. while tiles are still
				// loading, so the tap then does nothing.
				View child = scrollLayout.getChildAt(sectionStartElement[0]);
				if (child != null) {
					scrollView.smoothScrollTo(child.getLeft(), 0);
				}
			}
		});
		multiLineBubbleTable.addBubble(bubble1);

		Bubble bubble2 = new Bubble(this, getString(R.string.interval_ambitious), R.drawable.icon_weight2);
		bubble2.setBubbleBackgroundRessource(R.drawable.button_round_yellow);
		bubble2.setOnClickListener(new ErgoOnClickListener("ambitious-workout") {
			@Override
			public void onClickEvent(View v) {
				View child = scrollLayout.getChildAt(sectionStartElement[1]);
				if (child != null) {
					scrollView.smoothScrollTo(child.getLeft(), 0);
				}
			}
		});
		multiLineBubbleTable.addBubble(bubble2);

		Bubble bubble3 = new Bubble(this, getString(R.string.interval_demanding), R.drawable.icon_weight3);
		bubble3.setBubbleBackgroundRessource(R.drawable.button_round_orange);
		bubble3.setOnClickListener(new ErgoOnClickListener("demanding-workout") {
			@Override
			public void onClickEvent(View v) {
				View child = scrollLayout.getChildAt(sectionStartElement[2]);
				if (child != null) {
					scrollView.smoothScrollTo(child.getLeft(), 0);
				}
			}
		});
		multiLineBubbleTable.addBubble(bubble3);

		Bubble bubble4 = new Bubble(this, getString(R.string.interval_custom), R.drawable.icon_custom);
		bubble4.setBubbleBackgroundRessource(R.drawable.button_round_blue);
		bubble4.setOnClickListener(new ErgoOnClickListener("stored-workout") {
			@Override
			public void onClickEvent(View v) {
				View child = scrollLayout.getChildAt(sectionStartElement[3]);
				if (child != null) {
					scrollView.smoothScrollTo(child.getLeft(), 0);
					customBubbleClicks++;
					// The notice appears only from the second tap on, and only when no custom
					// workout file exists.
					if (customBubbleClicks > 1 && !fileExists("workout1.xml")) {
						SettingsNotification.makeText(Interval.this, getString(R.string.no_custom_intervals),
								getString(R.string.no_custom_intervals_desc), R.drawable.icon_custom,
								Long.valueOf(6500L));
					}
				}
			}
		});
		multiLineBubbleTable.addBubble(bubble4);

		customBubbleClicks = 0;
	}
	
    /**
     * Shared start path for a tapped tile. It names the workout on its first config (an empty list
     * is only logged) and turns on challenge mode for special option 1. It then picks endless
     * repeat for count -1, a fixed count for counts above 0, or a single run otherwise.
     */
    private void startCurrentIntervalOption(String titleName, List<WorkoutIntervalConfig> currentConfigs, int specialMode, boolean repeated, int repeatCount){
		try {
			currentConfigs.get(0).setWorkoutType(titleName);
		}catch(Exception e){
			Timber.e(e,"failed to load workout name!");
		}

		if(specialMode == 1){
			Timber.w("Challenge mode request executing!");
			Settings.setChallengeMode(true);
		}
		if (repeated && repeatCount == -1) {
			startRowingWithWorkout(currentConfigs, true, null);
		} else if (repeated && repeatCount > 0) {
			startRowingWithWorkout(currentConfigs, repeatCount, null);
		} else {
			startRowingWithWorkout(currentConfigs, null);
		}
	}


	/**
	 * Same dispatch as the variant without an app, but the chosen entertainment app is passed on
	 * to the result.
	 */
	private void startCurrentIntervalOption(String titleName, List<WorkoutIntervalConfig> currentConfigs, int specialMode, boolean repeated, int repeatCount, String selectedEntertainmentApp){
		try {
			currentConfigs.get(0).setWorkoutType(titleName);
		}catch(Exception e){
			Timber.e(e,"failed to load workout name!");
		}

		if(specialMode == 1){
			Timber.w("Challenge mode request executing!");
			Settings.setChallengeMode(true);
		}
		if (repeated && repeatCount == -1) {
			startRowingWithWorkout(currentConfigs, true, selectedEntertainmentApp);
		} else if (repeated && repeatCount > 0) {
			startRowingWithWorkout(currentConfigs, repeatCount, selectedEntertainmentApp);
		} else {
			startRowingWithWorkout(currentConfigs, selectedEntertainmentApp);
		}
	}

	/**
	 * Same dispatch without special option handling and without an entertainment app.
	 */
	private void startCurrentIntervalOption(String titleName, List<WorkoutIntervalConfig> currentConfigs, boolean repeated, int repeatCount){
		try {
			currentConfigs.get(0).setWorkoutType(titleName);
		}catch(Exception e){
			Timber.e(e, "failed to load workout name!");
		}
		if (repeated && repeatCount == -1) {
			startRowingWithWorkout(currentConfigs, true, null);
		} else if (repeated && repeatCount > 0) {
			startRowingWithWorkout(currentConfigs, repeatCount, null);
		} else {
			startRowingWithWorkout(currentConfigs, null);
		}
	}

	/**
	 * Same dispatch without special option handling, passing the chosen entertainment app on.
	 */
	private void startCurrentIntervalOption(String titleName, List<WorkoutIntervalConfig> currentConfigs, boolean repeated, int repeatCount, String selectedEntertainmentApp){
		try {
			currentConfigs.get(0).setWorkoutType(titleName);
		}catch(Exception e){
			Timber.e(e,"failed to load workout name!");
		}
		if (repeated && repeatCount == -1) {
			startRowingWithWorkout(currentConfigs, true,selectedEntertainmentApp);
		} else if (repeated && repeatCount > 0) {
			startRowingWithWorkout(currentConfigs, repeatCount,selectedEntertainmentApp);
		} else {
			startRowingWithWorkout(currentConfigs,selectedEntertainmentApp);
		}
	}


    /**
     * Puts the starting fragment over the whole content area while the result is prepared, and
     * adds it to the back stack.
     */
    private void openLoadingWorkoutFragment() {
        this.loadingWorkoutFragment = new WorkoutStartingFragment();
        this.loadingWorkoutFragment.setStartTarget(WorkoutStartingFragment.StartTarget.ROWING_WORKOUT);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.add(android.R.id.content, this.loadingWorkoutFragment).addToBackStack(null).commit();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Drops the reference to the starting fragment, then logs a screen-close analytics event
        // when analytics is available.
        this.loadingWorkoutFragment = null;

		Bundle bundle = new Bundle();
		bundle.putString(Param.SCREEN_NAME.key, "interval");
		bundle.putString(Param.SCREEN_ACTION.key, "close");
		if (SafeAnalytics.get() != null) {
			SafeAnalytics.get().log(AnalyticsEvent.SCREEN_VIEW, bundle);
		}
	}
    
    @Override
    public void onPause(){
    	super.onPause();
        // Only the reference is dropped; the fragment stays in the fragment manager.
        this.loadingWorkoutFragment = null;
    }
    
}
