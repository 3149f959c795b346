package de.zalnenia.frontend.activities.settings.heartrate;

/**
 * Zustand einer Virtuelle-HF-Listen-Karte; {@code canConnect} nur mit Token und aktiver Quelle.
 */
final class VirtualHrListItem {
    final boolean hasToken;
    final boolean isActive;
    final boolean shouldStartSyncWorkout;
    final boolean canConnect;

    VirtualHrListItem(boolean hasToken, boolean isActive, boolean shouldStartSyncWorkout) {
        this.hasToken = hasToken;
        this.isActive = isActive;
        this.shouldStartSyncWorkout = shouldStartSyncWorkout;
        // Example: a token with an inactive source gives false; both must be true.
        this.canConnect = hasToken && isActive;
    }
}
