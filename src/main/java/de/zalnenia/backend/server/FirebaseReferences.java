/*
 * Builds Realtime Database path strings and writes device information for this installation and
 * for per-user statistics. Device nodes hang under the ID from ErgoApplication.getErgoID(), and
 * every writer or builder returns or writes nothing when that ID is null. For statistics,
 * UserStatsRef fixes a user and a timestamp and hands it to DateReferenceBuilder.
 * DateReferenceBuilder turns the timestamp into a UTC calendar date and picks a day, ISO-week,
 * month, year or all-time node through byType. ofPosition first moves the current time back by a
 * number of periods, then builds the path the same way.
 */
package de.zalnenia.backend.server;

import de.zalnenia.ErgoApplication;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.WeekFields;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class FirebaseReferences {

    public static String activityInfo() {
        String ergoId = ErgoApplication.getErgoID();
        // Without an ergo ID, callers receive null instead of a path.
        if (ergoId == null) return null;
        String ref = ergoId + "/activityInfo";
        Timber.d("Requesting at %s", ref);
        return ref;
    }

    public static void updateDeviceInfo(final String softID,
                                        final String model,
                                        final int androidID,
                                        final boolean isBetaVersion,
                                        boolean logToRemote,
                                        boolean logToRemoteAdvanced,
                                        boolean logCrashes
    ) {
        // The map is built before the ID check; with a null ID nothing is written.
        Map<String, Object> map = new HashMap<>();
        map.put("softwareID", softID);
        map.put("screenModel", model);
        map.put("androidID", androidID);
        map.put("beta", isBetaVersion);
        map.put("softwareName", "14.5.6");
        map.put("generalRemoteLogging", logToRemote);
        map.put("advanceCrashLogging", logToRemoteAdvanced);
        map.put("generalCrashReporting", logCrashes);
        String ergoId = ErgoApplication.getErgoID();
        if (ergoId == null) return;
        // updateChildren changes only the listed keys under deviceInfo and leaves its other
        // children as they are.
        RealtimeDatabase.getMasterDB()
                .getReference(ergoId + "/deviceInfo")
                .updateChildren(map);
    }

    public static void updateDeviceHardwareInfo(final String devType, final long firmware) {

        String ergoId = ErgoApplication.getErgoID();
        if (ergoId == null) return;
        // Two independent writes, so one can be applied while the other is not.
        RealtimeDatabase.getMasterDB()
                .getReference(ergoId + "/deviceInfo/deviceType")
                .setValue(devType);
        RealtimeDatabase.getMasterDB()
                .getReference(ergoId + "/deviceInfo/firmware")
                .setValue(firmware);
    }

    public static class Stats {
        // Paths: users/{userID}/stats/_/<path>
        static final String STATS_ROOT = "/stats/_";

        // === Generator: creates all DB paths for a specific user ===
        public static class UserStatsRef {
            private final String userID;

            public UserStatsRef(String userID) {
                this.userID = userID;
            }

            // --- Start chaining from users/{userID}/stats/_ ---
            public DateReferenceBuilder forTimestamp(long timestampMS) {
                return new DateReferenceBuilder(userID, timestampMS);
            }

            public DateReferenceBuilder ofNow() {
                return forTimestamp(System.currentTimeMillis());
            }

            /**
             * Shortcut that resolves the current time straight to the path for the given type.
             */
            public String ofNow(String type) {
                String path = ofNow().byType(type);
                Timber.d("[Stats Path] Generated for type '%s': %s", type, path);
                return path;
            }

            /**
             * Lives directly under the user node, outside the stats subtree.
             */
            public String totalDistance() {
                String path = "users/" + userID + "/totalDistance";
                Timber.d("[Stats Path] Total Distance: %s", path);
                return path;
            }

            /**
             * Gives the path of an earlier period on a sliding scale where position 5 is the
             * current period and lower numbers go further back.
             */
            public String ofPosition(String type, int position) {
                long target = calculateShiftedTimestamp(type, position);
                String path = forTimestamp(target).byType(type);
                Timber.d("[Stats Path] Generated for type='%s', position=%d → %s",
                        type, position, path);
                return path;
            }

            private long calculateShiftedTimestamp(String type, int position) {
                // Number of periods to step back; position 5 gives 0 and position 0 gives 5, and a
                // position above 5 moves forward in time.
                int i = 5 - position;
                ZonedDateTime zone = java.time.Instant
                        .ofEpochMilli(System.currentTimeMillis())
                        .atZone(ZoneOffset.UTC);

                // "monthly" with position 3 gives the time two months ago. Any other type,
                // including "total", steps back in days; the total path ignores the date anyway.
                ZonedDateTime shifted = switch (type.toLowerCase(Locale.ROOT).trim()) {
                    case "monthly" -> zone.minusMonths(i);
                    case "yearly" -> zone.minusYears(i);
                    case "weekly" -> zone.minusWeeks(i);
                    case "daily" -> zone.minusDays(i);
                    default -> zone.minusDays(i);
                };
                return shifted.toInstant().toEpochMilli();
            }
        }

        // === DateReferenceBuilder: time- and type-specific paths ===
        public static class DateReferenceBuilder {
            private final String userID;
            private final String prefix;
            private final LocalDate localDate;
            private final int isoYear;
            private final int isoWeek;

            public DateReferenceBuilder(String mUserID, long timestampMS) {
                this.userID = mUserID;
                // Fixed prefix users/{userID}/stats/_ shared by every path this builder returns.
                this.prefix = "users/" + mUserID + STATS_ROOT;

                // Dates are taken in UTC, so a timestamp just after local midnight can still
                // resolve to the previous day.
                this.localDate = Instant.ofEpochMilli(timestampMS)
                        .atZone(ZoneOffset.UTC)
                        .toLocalDate();

                WeekFields weekFields = WeekFields.ISO;
                // The ISO week-based year can differ from the calendar year: days in early January
                // may belong to the last week of the previous year, and late December days to week
                // 1 of the next.
                this.isoYear = localDate.get(weekFields.weekBasedYear());
                this.isoWeek = localDate.get(weekFields.weekOfWeekBasedYear());
            }

            public String daily() {
                // LocalDate prints as yyyy-MM-dd, which gives one node per calendar day.
                String path = prefix + "/days/" + localDate;
                Timber.d("[Stats Path] Daily stats: %s", path);
                return path;
            }

            public String dailyTrendGraph() {
                // Parent of all day nodes; the builder's date is not used.
                String path = prefix + "/days/";
                Timber.d("[Stats Path] Daily stats reference generated: %s", path);
                return path;
            }

            public String weekly() {
                // Zero-padded so that week 5 becomes W05 and weeks sort correctly as strings.
                String week = String.format(Locale.US, "%02d", isoWeek);
                String path = prefix + "/weeks/" + isoYear + "-W" + week;
                Timber.d("[Stats Path] Weekly stats (ISO): %s", path);
                return path;
            }

            public String monthly() {
                // The month is also zero-padded to two digits.
                String month = String.format(Locale.US, "%02d", localDate.getMonthValue());
                String path = prefix + "/months/" + localDate.getYear() + "-" + month;
                Timber.d("[Stats Path] Monthly stats: %s", path);
                return path;
            }

            public String yearly() {
                String path = prefix + "/years/" + localDate.getYear();
                Timber.d("[Stats Path] Yearly stats: %s", path);
                return path;
            }

            public String total() {
                String path = prefix + "/total/all-time";
                Timber.d("[Stats Path] Total (all-time) stats reference generated: %s", path);
                return path;
            }

            public String monthlyTrendGraph() {
                // Parent of all month nodes, with the trailing slash kept and the date unused.
                String path = prefix + "/months/";
                Timber.d("Requesting at %s monthly", path);
                return path;
            }

            public String byType(String type) {
                // Matching ignores case and surrounding spaces; an unknown type falls back to the
                // daily path with a warning.
                String normalized = type.toLowerCase(Locale.ROOT).trim();
                String result = switch (normalized) {
                    case "weekly" -> weekly();
                    case "monthly" -> monthly();
                    case "yearly" -> yearly();
                    case "total" -> total();
                    case "daily" -> daily();
                    default -> {
                        Timber.w("[Stats Path] Unknown type '%s' — defaulting to daily", type);
                        yield daily();
                    }
                };
                Timber.d("[Stats Path] byType('%s') -> %s", type, result);
                return result;
            }
        }
    }
}
