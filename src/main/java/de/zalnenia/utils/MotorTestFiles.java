/*
 * Holds six File references for one motor test, set once in the constructor and exposed through
 * getters. The files are the rpm file, the up and down files, the complete CSV, and the down and
 * up speed curves. The fields are final, so a holder never changes after it is built.
 */
package de.zalnenia.utils;

import java.io.File;

public class MotorTestFiles {

    private final File rpmName;

    private final File motorUpName;

    private final File motorDownName;

    private final File completeCsv;

    private final File speedDownCurve;

    private final File speedUpCurve;

    /**
     * Parameter order matters because all six arguments share one type, so the compiler cannot
     * catch swapped files.
     */
    public MotorTestFiles(File rpmName, File motorUpName, File motorDownname, File completeMotorCsvFile, File speedDownCurve, File speedUpCurve) {
        this.rpmName = rpmName;
        this.motorUpName = motorUpName;
        this.motorDownName = motorDownname;
        this.completeCsv = completeMotorCsvFile;
        this.speedDownCurve = speedDownCurve;
        this.speedUpCurve = speedUpCurve;
    }

    public File getCompleteCsv() {
        return completeCsv;
    }

    public File getMotorDownName() {
        return motorDownName;
    }

    public File getMotorUpName() {
        return motorUpName;
    }

    public File getRpmName() {
        return rpmName;
    }

    public File getSpeedDownCurve() {
        return speedDownCurve;
    }

    public File getSpeedUpCurve() {
        return speedUpCurve;
    }
}
