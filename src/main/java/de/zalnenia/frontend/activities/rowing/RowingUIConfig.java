/*
 * Holds the choices for what the rowing screen shows: the power unit, the unit of each small and
 * large display, the coach setting and the preferred bottom panel. Each choice is an enum field
 * with a plain getter and setter. The constructor sets the defaults, and no setter checks for
 * null.
 */
package de.zalnenia.frontend.activities.rowing;

public class RowingUIConfig {
    PowerUnit powerUnit;
    LeftSmallDisplayUnit leftSmallDisplayUnit;
    RightSmallDisplayUnit rightSmallDisplayUnit;
    RightLargeDisplayUnit rightLargeDisplayUnit;
    CoachSetting coachSetting;
    BottomFragmentPreference bottomFragmentPreference;

    /**
     * Defaults are MIN_500M for power, METERS on the left, AVG_MIN_500M on the right, STROKERATE
     * in the large slot, EASY coaching and the MAP panel.
     */
    public RowingUIConfig() {
        this.powerUnit = PowerUnit.MIN_500M;
        this.leftSmallDisplayUnit = LeftSmallDisplayUnit.METERS;
        this.rightSmallDisplayUnit = RightSmallDisplayUnit.AVG_MIN_500M;
        this.rightLargeDisplayUnit = RightLargeDisplayUnit.STROKERATE;
        this.coachSetting = CoachSetting.EASY;
        this.bottomFragmentPreference = BottomFragmentPreference.MAP;
    }

    public BottomFragmentPreference getBottomFragmentPreference() {
        return bottomFragmentPreference;
    }

    public CoachSetting getCoachSetting() {
        return coachSetting;
    }

    public LeftSmallDisplayUnit getLeftSmallDisplayUnit() {
        return leftSmallDisplayUnit;
    }

    public PowerUnit getPowerUnit() {
        return powerUnit;
    }

    public RightLargeDisplayUnit getRightLargeDisplayUnit() {
        return rightLargeDisplayUnit;
    }

    public RightSmallDisplayUnit getRightSmallDisplayUnit() {
        return rightSmallDisplayUnit;
    }

    public void setBottomFragmentPreference(BottomFragmentPreference bottomFragmentPreference) {
        this.bottomFragmentPreference = bottomFragmentPreference;
    }

    public void setCoachSetting(CoachSetting coachSetting) {
        this.coachSetting = coachSetting;
    }

    public void setLeftSmallDisplayUnit(LeftSmallDisplayUnit leftSmallDisplayUnit) {
        this.leftSmallDisplayUnit = leftSmallDisplayUnit;
    }

    public void setPowerUnit(PowerUnit powerUnit) {
        this.powerUnit = powerUnit;
    }

    public void setRightLargeDisplayUnit(RightLargeDisplayUnit rightLargeDisplayUnit) {
        this.rightLargeDisplayUnit = rightLargeDisplayUnit;
    }

    public void setRightSmallDisplayUnit(RightSmallDisplayUnit rightSmallDisplayUnit) {
        this.rightSmallDisplayUnit = rightSmallDisplayUnit;
    }

    /**
     * COACH here, in RightLargeDisplayUnit and in BottomFragmentPreference are separate constants
     * of different enum types, so comparing one with another is never equal.
     */
    public enum PowerUnit {
        KM_H,
        MIN_500M,
        KCALS_H,
        WATTS,
        COACH,
    }

    public enum LeftSmallDisplayUnit {
        METERS,
        KCALS,
        HEARTRATE
    }

    public enum RightSmallDisplayUnit {
        AVG_MIN_500M,
        AVG_KM_H,
        AVG_KCALS_H,
        AVG_WATTS,
        HEARTRATE
    }

    public enum RightLargeDisplayUnit {
        STROKERATE,
        COACH
    }

    public enum CoachSetting {
        EASY,
        HARD
    }

    /**
     * HEARTRATE also exists in LeftSmallDisplayUnit and RightSmallDisplayUnit as separate
     * constants; choosing it here sets none of those.
     */
    public enum BottomFragmentPreference {
        MAP,
        FORCE,
        COACH,
        DETAILS,
        HEARTRATE,
        APPS,
    }
}
