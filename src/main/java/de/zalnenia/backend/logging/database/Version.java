package de.zalnenia.backend.logging.database;

import java.io.Serializable;

/**
 * Base class whose version field is serialized together with subclass fields.
 */
public class Version implements Serializable {

    // increased when changes are made to the structure
    public int version = 1;

    public int getVersion() {
        return version;
    }
}
