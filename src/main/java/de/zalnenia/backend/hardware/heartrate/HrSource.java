package de.zalnenia.backend.hardware.heartrate;

import java.util.List;

/**
 * Eine Herzfrequenz-Quelle. Sie findet Geräte, bindet eines davon und meldet
 * Werte, Akkustand und Phasenwechsel an ihre Sink.
 */
public interface HrSource {

    /** Eindeutige Quellen-ID. */
    String id();

    /** Priorität der Quelle. */
    int priority();

    /** Anzeigemetadaten der Quelle. */
    HrSourceMeta meta();

    /** Setzt die Sink, an die die Quelle ihre Ereignisse meldet. */
    void setSink(HrSourceSink sink);

    // ===== Discovery ==============================================

    /** Startet die Gerätesuche. */
    void startDiscovery();

    /** Beendet die Gerätesuche. */
    void stopDiscovery();

    /** Aktuelle Geräteliste. */
    List<HrConnectableItem> getCurrentItems();

    // ===== Verbindung ==========================

    /** Prüft, ob mit dem angegebenen Gerät verbunden werden kann. */
    boolean canConnect(String userId);

    /** Baut die Verbindung zum angegebenen Gerät auf. */
    void connectItem(String userId);

    /** Trennt das gebundene Gerät. */
    void disconnect();

    /** ID des derzeit gebundenen Gerätes, sonst null. */
    String activeItemId();

    // ===== Werte ====

    /** Fordert einen aktuellen Akkustand an. */
    void requestBattery();

    /** Zuletzt gemeldete Akku-Prozentzahl. */
    int latestBatteryPercent();

    /** Zuletzt gemeldete BPM. */
    int latestBpm();

    /** Zeitfenster in ms, nach dem ein Wert ohne Aktualisierung als veraltet gilt. */
    long staleAfterMs();

    /** Hook bei Benutzeranmeldung. */
    void onUserSignedIn(String uid);

    /** Startet eine Suche nach bekannten Geräten des Benutzers; standardmäßig ohne Wirkung. */
    default void requestKnownDeviceScan(String uid) {}

    /** Hook bei Benutzerabmeldung. */
    void onUserSignedOut();

    /**
     * Empfänger der Ereignisse einer Quelle.
     */
    interface HrSourceSink {
        /**
         * Neuer Herzfrequenzwert.
         * @param receivedTs Empfangs-Zeitstempel in ms
         */
        void onSourceValue(String sourceId, int bpm, long receivedTs);

        /** Die Verbindung zum gebundenen Gerät ist weggebrochen. */
        void onSourceConnectionLost(String sourceId);

        /** Die Geräteliste der Quelle hat sich geändert. */
        void onSourceItemsChanged(String sourceId);

        /** Ein Gerätename hat sich geändert. */
        default void onSourceNameChanged(String sourceId) {}

        /** Phasenwechsel der Quelle, ggf. mit Fehlerart. */
        void onSourcePhase(String sourceId, HrPhase phase, HrError errorKind);

        /** Die Quelle ist verfügbar geworden. */
        void onSourceBecameAvailable(String sourceId);

        /** Neuer Akkustand in Prozent. */
        void onSourceBattery(String sourceId, int pct);

        /** Die Quelle hat sich selbst bereit gemeldet. */
        void onSourceSelfReady(String providerId, String itemId);
    }
}
