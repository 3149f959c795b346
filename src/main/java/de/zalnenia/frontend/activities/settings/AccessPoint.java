package de.zalnenia.frontend.activities.settings;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

/**
 * When a WLAN network is discovered by scanning for access points, the information about the
 * discovered network is stored in the {@link ScanResult} class. This class mostly wraps around the
 * information in {@link ScanResult}, but also parses the capabilities string to give easier access
 * to the security information.
 */
class AccessPoint {
    /** This will be the string used for pre-shared key (PSK; variant of WPA/WPA2) security.*/
    public static final String PSK = "PSK";
    /** This will be the string used for EAP (Extensible Authentication Protocol) security.*/
    public static final String EAP = "EAP";
    /** This will be the string used for WEP security.*/
    public static final String WEP = "WEP";
    /** This will be the string used for no security.*/
    public static final String OPEN = "OPEN";
    /** An array containing all recognized security modes.*/
    final String[] securityModes = {PSK, EAP, WEP, OPEN};

    /** The {@link ScanResult} which the access point is based on.*/
    private final ScanResult scanResult;
    /** The receive signal strength indication in dBm.*/
    private int rssi;
    /** The security mode as defined by one of the securityModes strings.*/
    private String security;

    /**
     * @param context This is not used.
     * @param scanResult This is what the access point information is based on.
     */
    public AccessPoint(Context context, ScanResult scanResult) {
        this.scanResult = scanResult;
        // Copied so setRSSI can change the value without touching the scan result.
        this.rssi = scanResult.level;
        this.security = AccessPoint.OPEN;
        // Every mode is tested and the last match wins, so EAP overrides PSK and OPEN stays only
        // if nothing matches. The check is case-sensitive. Example: "[WPA2-PSK-CCMP][ESS]" gives
        // PSK.
        for (String mode : securityModes) {
            if (scanResult.capabilities.contains(mode)) {
                this.security = mode;
            }
        }
    }

    /**
     * Returns the SSID of the access point in double quotes, as required for string in some contexts.
     * @return The SSID of the access point in double quotes.
     */
    public String getSSID() {
        // Example: SSID Home becomes "Home" with the quotes included.
        return "\"" + scanResult.SSID + "\"";
    }

    /**
     * Returns the SSID of the access point without surrounding double quotes.
     * @return The SSID of the access point without surrounding double quotes.
     */
    public String getPrintableSSID() {
        return scanResult.SSID;
    }

    /**
     * Returns the signal strength as a return value between 0 and 1.
     * @return The signal strength; 1 for the strongest signal and 0 for the weakest.
     */
    public float getSignalLevel() {
        // calculateSignalLevel returns 0 to 99 for 100 levels, so the result ranges from 0.0 to
        // 0.99.
        return ((float) WifiManager.calculateSignalLevel(this.rssi, 100)) / 100;
    }

    /**
     * Returns the receive signal strength indication (RSSI) of the access point in decibels per milliwatt (dBm).
     * @return The receive signal strength indication (RSSI) of the access point in dBm.
     */
    public int getRSSI() {
        return this.rssi;
    }

    /**
     * Returns the security mode string, as predefined by one of the strings in {@link #securityModes}.
     * @return The security mode string.
     */
    public String getSecurity() {
        return this.security;
    }

    /**
     * Can be used to set the RSSI of the access point.
     * When an updated scan result is available (for example with a scan running in the background),
     * the RSSI of the access point needs to be updated with this function.
     * @param rssi The new RSSI.
     */
    public void setRSSI(int rssi) {
        // Only the copy changes; getSignalLevel uses the new value, while the scan result keeps
        // the old one.
        this.rssi = rssi;
    }
}
