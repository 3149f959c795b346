package de.zalnenia.backend.diagnostics.health

/** Zeitlimit für den GMS-Statusprobe wurde überschritten. */
class GMSHealthTimeoutException(message: String) : HealthException(message)
