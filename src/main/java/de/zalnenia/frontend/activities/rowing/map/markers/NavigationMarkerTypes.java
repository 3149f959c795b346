/*
 * Enumerates marker kinds: own boat, opponents, pace boats, and others.
 */
package de.zalnenia.frontend.activities.rowing.map.markers;

public enum NavigationMarkerTypes {
    TYPE_SELF,TYPE_OPPONENT,TYPE_PACE_BOAT,TYPE_OTHER;
}
