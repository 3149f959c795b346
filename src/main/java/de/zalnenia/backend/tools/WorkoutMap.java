/*
 * A plain string-to-string hash map type with no added behavior.
 */
package de.zalnenia.backend.tools;

import java.util.HashMap;

public class WorkoutMap extends HashMap<String, String> {
}
