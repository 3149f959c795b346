package de.zalnenia.backend.diagnostics.health

/** Render-Stall erkannt (lange Pause zwischen Frames). */
class RenderHealthStallException(message: String) : HealthException(message)
