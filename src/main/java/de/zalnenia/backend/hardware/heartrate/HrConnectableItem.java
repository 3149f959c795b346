package de.zalnenia.backend.hardware.heartrate;

/**
 * Discovered item on an {@link HrSource}. For BLE, one item per scanned MAC.
 *
 * <p>Keep this minimal — display code should be render-only.
 */
public final class HrConnectableItem {
    /** Name shown to the user. */
    public final String displayName;
    /** BLE: MAC address. */
    public final String itemId;
    /** Drawable resource ID for this item's icon. */
    public final int iconRes;
    /** Whether the item should be considered reachable. */
    public final boolean isReachable;
    /**
     * Id of the owning HrSource, for example "ble".
     */
    public final String sourceId;

    /**
     * Argument order differs from field order: source id and item id come before display name.
     */
    public HrConnectableItem(String sourceId, String itemId, String displayName, int iconRes, boolean isReachable) {
        this.sourceId = sourceId;
        this.itemId = itemId;
        this.displayName = displayName;
        this.iconRes = iconRes;
        this.isReachable = isReachable;
    }
}
