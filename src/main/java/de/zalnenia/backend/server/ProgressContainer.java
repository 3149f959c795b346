package de.zalnenia.backend.server;

/**
 * Holds a transfer position as (transferred, total) byte counts. When total is 0, both percentage
 * methods return 0, and getTransferred caps the count at total.
 */
public class ProgressContainer {
    long total;
    long transferred;

    ProgressContainer(long transferred, long total) {
        this.total = total;
        this.transferred = transferred;
    }

    /**
     * Adds increment to the capped transferred count; a null input restarts at (0, 0).
     */
    public static ProgressContainer increaseFromPrevious(ProgressContainer currentDownloadProgress, int increment) {

        if (currentDownloadProgress == null) {
            return new ProgressContainer(0, 0);
        }
        long totalBytes = currentDownloadProgress.getTotal();
        long transferred = currentDownloadProgress.getTransferred();
        return new ProgressContainer(transferred + increment, totalBytes);
    }

    public int asPercentageInteger() {
        if (total == 0) return 0;
        // Rounds to the nearest whole percent, e.g. 333 of 1000 gives 33.3 and returns 33; an
        // uncapped transferred can push it above 100.
        return Math.round((float) (transferred * 100L) / total);
    }

    float asPercentage() {
        if (total == 0) return 0;
        return (float) (transferred * 100) / total;
    }

    public long getTransferred() {
        return(Math.min(transferred,total));
    }

    public long getTotal() {
        return total;
    }
}
