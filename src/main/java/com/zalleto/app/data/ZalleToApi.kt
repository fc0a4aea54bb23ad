/*
 * Wraps a JSON REST API for accounts, workspaces, members, invites and profiles in suspend
 * functions that run blocking HTTP on Dispatchers.IO. Each public call builds an optional JSON
 * body and goes through request or requestArray, which both delegate to raw for the network
 * exchange. The reply is then mapped into the Api* types by the private extension functions at the
 * end. The class keeps no session: the access token that register or login returns must be passed
 * back by the caller on every later call.
 */
package com.zalleto.app.data

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class ZalleToApi(
    baseUrl: String,
    private val timeoutMs: Int = 10_000,
) {
    private val root = baseUrl.trim().trimEnd('/')

    init {
        // A blank URL is accepted here; raw() reports it when a request is made.
        require(root.isBlank() || root.startsWith("https://")) { "API base URL must use HTTPS" }
    }

    /**
     * Email and display name are trimmed but the password is sent unchanged. A reply missing
     * access_token or user makes getString or getJSONObject throw JSONException.
     */
    suspend fun register(email: String, password: String, displayName: String): Pair<String, ApiUser> = withContext(Dispatchers.IO) {
        val j = request("POST", "/v1/auth/register", null, JSONObject().put("email", email.trim()).put("password", password).put("display_name", displayName.trim()))
        j.getString("access_token") to j.getJSONObject("user").toUser()
    }

    suspend fun login(email: String, password: String): Pair<String, ApiUser> = withContext(Dispatchers.IO) {
        val j = request("POST", "/v1/auth/login", null, JSONObject().put("email", email.trim()).put("password", password))
        j.getString("access_token") to j.getJSONObject("user").toUser()
    }

    suspend fun me(token: String): ApiUser = withContext(Dispatchers.IO) { request("GET", "/v1/auth/me", token, null).toUser() }
    suspend fun workspaces(token: String): List<ApiWorkspace> = withContext(Dispatchers.IO) { requestArray("GET", "/v1/workspaces", token).map { it.toWorkspace() } }
    suspend fun createWorkspace(token: String, name: String, kind: String): ApiWorkspace = withContext(Dispatchers.IO) {
        request("POST", "/v1/workspaces", token, JSONObject().put("name", name).put("kind", kind)).toWorkspace()
    }
    suspend fun members(token: String, workspaceId: Int): List<ApiMember> = withContext(Dispatchers.IO) {
        requestArray("GET", "/v1/workspaces/$workspaceId/members", token).map { ApiMember(it.getInt("user_id"), it.getString("display_name"), it.getString("role"), it.getString("sharing_level")) }
    }
    suspend fun invite(token: String, workspaceId: Int, email: String, role: String): ApiInvite = withContext(Dispatchers.IO) {
        val j = request("POST", "/v1/workspaces/$workspaceId/invites", token, JSONObject().put("email", email.trim()).put("role", role))
        ApiInvite(j.getString("invite_token"), j.getString("expires_at"), j.getString("invited_email"), j.getString("role"))
    }
    suspend fun join(token: String, inviteToken: String): ApiWorkspace = withContext(Dispatchers.IO) {
        request("POST", "/v1/workspaces/join/${inviteToken.trim()}", token, null).toWorkspace()
    }
    suspend fun profiles(token: String): List<ApiProfile> = withContext(Dispatchers.IO) { requestArray("GET", "/v1/profiles", token).map { it.toProfile() } }
    suspend fun createProfile(token: String, name: String, birthYear: Int?, sex: String, minor: Boolean): ApiProfile = withContext(Dispatchers.IO) {
        // A null birthYear is sent as an explicit JSON null, not left out of the body.
        request("POST", "/v1/profiles", token, JSONObject().put("display_name", name).put("birth_year", birthYear ?: JSONObject.NULL).put("sex_reference", sex).put("is_minor", minor)).toProfile()
    }

    private fun requestArray(method: String, path: String, token: String?): List<JSONObject> {
        // The reply must be a top-level JSON array whose elements are all objects, otherwise
        // JSONArray or getJSONObject throws.
        val arr = JSONArray(raw(method, path, token, null)); return (0 until arr.length()).map { arr.getJSONObject(it) }
    }

    private fun request(method: String, path: String, token: String?, body: JSONObject?): JSONObject = JSONObject(raw(method, path, token, body))

    private fun raw(method: String, path: String, token: String?, body: JSONObject?): String {
        if (root.isBlank()) throw IOException("API URL is not configured. Set the Maven property zalletoApiBaseUrl.")
        val connection = (URL(root + path).openConnection() as HttpURLConnection).apply {
            // Redirects are not followed, so a 3xx status falls outside 200..299 and is thrown as
            // ApiException.
            requestMethod = method; connectTimeout = timeoutMs; readTimeout = timeoutMs; instanceFollowRedirects = false
            setRequestProperty("Accept", "application/json"); if (body != null) { doOutput = true; setRequestProperty("Content-Type", "application/json; charset=utf-8") }
            // The Authorization header is added only for a non-blank token; register and login
            // pass null.
            if (!token.isNullOrBlank()) setRequestProperty("Authorization", "Bearer $token")
        }
        try {
            // The body must be written before responseCode is read, because reading the code sends
            // the request.
            if (body != null) connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            // errorStream can be null, and then text becomes empty. For a 404 in that case,
            // JSONObject("") fails, runCatching yields "", and the message becomes "HTTP 404".
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // Prefer the server's "detail" message, fall back to the status code.
            if (code !in 200..299) throw ApiException(code, runCatching { JSONObject(text).optString("detail") }.getOrDefault("").ifBlank { "HTTP $code" })
            return text
        } finally { connection.disconnect() }
    }

    private fun JSONObject.toUser() = ApiUser(getInt("id"), getString("email"), getString("display_name"))
    private fun JSONObject.toWorkspace() = ApiWorkspace(getInt("id"), getString("name"), getString("kind"), getString("role"), getString("sharing_level"))
    /**
     * A birth_year that is JSON null or absent maps to a Kotlin null instead of throwing.
     */
    private fun JSONObject.toProfile() = ApiProfile(getInt("id"), getString("display_name"), if (isNull("birth_year")) null else getInt("birth_year"), getString("sex_reference"), getBoolean("is_minor"))
}
