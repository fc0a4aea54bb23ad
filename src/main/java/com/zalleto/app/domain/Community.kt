package com.zalleto.app.domain

/** A community the user made; the list lives in the app's state. */
data class Community(val name: String, val description: String)
