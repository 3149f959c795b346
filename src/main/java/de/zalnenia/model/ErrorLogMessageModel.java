package de.zalnenia.model;

/**
 * One entry of the local error log: level ("INFO", "WARNING" or "ERROR") and text.
 */
public class ErrorLogMessageModel {

    private String level;
    private String message;

    public ErrorLogMessageModel(String level, String message) {
        this.level = level;
        this.message = message;
    }

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
