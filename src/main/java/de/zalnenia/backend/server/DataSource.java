package de.zalnenia.backend.server;

/**
 * Where an update file is downloaded from.
 */
public enum DataSource {
    NONE,
    FIREBASE,
    AZURE
}
