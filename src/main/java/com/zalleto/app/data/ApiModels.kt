package com.zalleto.app.data

import java.io.IOException

/** The signed-in account, as the API returns it. */
data class ApiUser(val id: Int, val email: String, val displayName: String)

data class ApiWorkspace(val id: Int, val name: String, val kind: String, val role: String, val sharingLevel: String)

data class ApiMember(val userId: Int, val displayName: String, val role: String, val sharingLevel: String)

/** The invite token is shown once, in plain text, to the member who made the invite. */
data class ApiInvite(val plaintextInviteToken: String, val expiresAt: String, val invitedEmail: String, val role: String)

data class ApiProfile(val id: Int, val displayName: String, val birthYear: Int?, val sexReference: String, val isMinor: Boolean)

/** A non-2xx answer: the HTTP status and the server's "detail" text. */
class ApiException(val code: Int, message: String) : IOException(message)

/** A newer release offered by the update manifest. */
data class AppUpdate(val versionCode: Int, val versionName: String, val apkUrl: String, val sha256: String, val releaseNotes: String)
