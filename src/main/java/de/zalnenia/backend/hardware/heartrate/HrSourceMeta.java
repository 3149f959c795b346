package de.zalnenia.backend.hardware.heartrate;

/**
 * Anzeige-Metadaten einer Pulsquelle.
 */
public final class HrSourceMeta {
    /** Anzeigename der Quelle. */
    public final String displayName;

    /** Drawable-Ressourcen-ID fürs Icon. */
    public final int iconRes;

    // true: Quelle kann einen Akkustand liefern
    public final boolean supportsBattery;

    /**
     * Fields are final and stored as given. No argument is checked, so displayName may be null.
     */
    public HrSourceMeta(String displayName, int iconRes, boolean supportsBattery) {
        this.displayName = displayName;
        this.iconRes = iconRes;
        this.supportsBattery = supportsBattery;
    }
}
