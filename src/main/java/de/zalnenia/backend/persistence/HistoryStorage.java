/*
 * Keeps workout ratings keyed directly by their UUID, and a list of workout ids not yet uploaded
 * that is stored as one comma-separated string. The list is always read whole, changed in memory
 * and written back whole, so adding or removing one id rewrites the entire string.
 */
package de.zalnenia.backend.persistence;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryStorage extends PrefStorage {

	public static void removeHistory(String key) {
		kv().remove(key);
	}

	public static String getRating (String UUID) {
		// A UUID that was never rated yields the empty string, not null.
		return  getString(UUID, "");
	}

	public static void setRating (String UUID, String message) {
		putString(UUID, message);
	}

	private static final String NOT_UPLOADED_WORKOUT_IDS_KEY = "pref_key_not_uploaded_workout";
	private static final String ID_DELIMITER = ",";

	public static ArrayList<Long> getNotUploadedWorkoutIDs() {
		ArrayList<Long> result = new ArrayList<>();

		String storedIds = getString(NOT_UPLOADED_WORKOUT_IDS_KEY, "");
		if (storedIds != null && !storedIds.isEmpty()) {
			String[] idStrings = TextUtils.split(storedIds, ID_DELIMITER);
			for (String idStr : idStrings) {
				// Empty pieces and non-numeric text are dropped, so "12,,x,7" parses to [12, 7].
				if (idStr != null && !idStr.isEmpty()) {
					try {
						result.add(Long.parseLong(idStr));
					} catch (NumberFormatException e) {
						// Skip invalid IDs
					}
				}
			}
		}
		return result;
	}

	public static void putNotUploadedWorkoutIDs(List<Long> notUploadedWorkouts) {
		checkForNullKey(NOT_UPLOADED_WORKOUT_IDS_KEY);
		if (notUploadedWorkouts == null){
			return;
		}
		List<Long> copy;
		// Copies while holding the list's own monitor, so a caller that also synchronizes on that
		// list cannot change it during the copy.
		synchronized (notUploadedWorkouts) {
			copy = new ArrayList<>(notUploadedWorkouts);
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < copy.size(); i++) {
			if (i > 0) {
				builder.append(ID_DELIMITER);
			}
			builder.append(copy.get(i));
		}
		// An empty list stores the empty string, which reads back as an empty list.
		putString(NOT_UPLOADED_WORKOUT_IDS_KEY, builder.toString());
	}

	public static void addNotUploadedWorkoutID(long notUploadedWorkoutID) {
		ArrayList<Long> workouts = getNotUploadedWorkoutIDs();
		// Keeps ids unique; an id already present causes no write.
		if (!workouts.contains(notUploadedWorkoutID)) {
			workouts.add(notUploadedWorkoutID);
			putNotUploadedWorkoutIDs(workouts);
		}
	}

	public static void removeNotUploadedWorkoutID(long notUploadedWorkoutID) {
		ArrayList<Long> workouts = getNotUploadedWorkoutIDs();
		// The long is boxed, so this is remove(Object) and removes the id by value, not by index;
		// nothing is written when the id was absent.
		if (workouts.remove(notUploadedWorkoutID)) {
			putNotUploadedWorkoutIDs(workouts);
		}
	}

	public static void checkForNullKey(final String key) {
		if (key == null) {
			throw new NullPointerException("key cannot be null");
		}
	}


}
