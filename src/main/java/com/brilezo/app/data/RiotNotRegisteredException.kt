package com.brilezo.app.data

// ── Exceptions ─────────────────────────────────────────────────────────────────

class RiotNotRegisteredException(
    val riotGameName: String,
    val riotTagLine: String,
    val riotPuuid: String,
    val tokenUrl: String,
    message: String
) : Exception(message)
