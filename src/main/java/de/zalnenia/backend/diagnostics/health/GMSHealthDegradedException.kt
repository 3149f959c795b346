package de.zalnenia.backend.diagnostics.health

/** Verschlechterter Status von Google Play Services (Nicht-Success oder langsam). */
class GMSHealthDegradedException(message: String) : HealthException(message)
