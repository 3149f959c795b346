package de.zalnenia.backend.diagnostics.health

/** Basisklasse für alle Health-Exceptions. */
sealed class HealthException(message: String) : RuntimeException(message)
