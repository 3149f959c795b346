package de.zalnenia.utils;

import java.util.Calendar;
import java.util.Locale;

public class EasterEggs {

    /**
     * True only on 24, 25 or 26 December in the device's time zone.
     */
    public static boolean useChristmasEasterEgg(){
        Calendar now = Calendar.getInstance();

        // Locale.US keeps the month name English whatever the device language is.
        String month = now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
        String currentDay = String.valueOf(now.get(Calendar.DAY_OF_MONTH))+month;

        return currentDay.equals("24December") || currentDay.equals("25December") || currentDay.equals("26December");
    }
}
