package de.zalnenia.backend.diagnostics.health

/** Verschlechtertes Rendering: hoher Anteil über Budget bei ausreichend Frames. */
class RenderHealthDegradedException(message: String) : HealthException(message)
