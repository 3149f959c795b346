package de.zalnenia.displayManagement;

import java.util.Arrays;
import java.util.List;

/** Resolves the appropriate handle for the current device. */
public final class DisplayHandles {
    /**
     * Order matters: the first applicable handle wins, and Generic must stay last as the
     * catch-all.
     */
    private static final List<DisplayHandle> ALL = Arrays.asList(
            new AUG15_DisplayHandle(),
            new AUG10_DisplayHandle(),
            new Generic_DisplayHandle()
    );

    private DisplayHandles() {}

    public static DisplayHandle forCurrentDisplay() {
        for (DisplayHandle h : ALL) {
            if (h.isApplicable()) return h;
        }
        // Null is reached only if no handle matches.
        return null; // shouldn’t happen because fallback is generic
    }
}
