/*
 * Stand-in (stubs/) for the app's API server and its update server, which are the maker's and can't
 * be had here. HTTPS on localhost with a self-signed certificate made by the JDK's keytool, all data
 * in memory: the endpoints ZalleToApi calls, with the JSON it reads, and the update manifest and APK
 * AppUpdater fetches. Register and login give a bearer token that every other API call needs; an
 * invite gives a one-time token that join takes once; non-2xx answers carry {"detail": …}.
 */
package com.zalleto.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONArray
import org.json.JSONObject

class ZalleToStubServer(port: Int = 0, private val keystoreFile: File = File("target/stub-tls.p12")) {
    private class HttpError(val code: Int, message: String) : Exception(message)
    private class User(val id: Int, val email: String, val password: String, val displayName: String)
    private class Workspace(val id: Int, val name: String, val kind: String)
    private class Membership(val workspaceId: Int, val userId: Int, val role: String, val sharingLevel: String)
    private class Invite(val workspaceId: Int, val email: String, val role: String, val expiresAt: Instant)
    private class Profile(val id: Int, val ownerId: Int, val name: String, val birthYear: Int?, val sex: String, val minor: Boolean)

    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, User>()
    private val workspaces = mutableListOf<Workspace>()
    private val memberships = mutableListOf<Membership>()
    private val invites = mutableMapOf<String, Invite>()
    private val profiles = mutableListOf<Profile>()
    private var nextId = 1

    /** The APK offered as an update (as version [OFFERED_VERSION]); null offers none, so clients see no update. */
    @Volatile var apk: File? = null

    private val keyStore = loadKeyStore()
    private val server = HttpsServer.create(InetSocketAddress("localhost", port), 0).apply {
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, PASSWORD.toCharArray()) }
        httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    val port: Int get() = server.address.port

    fun start() = server.start()

    fun stop() = server.stop(0)

    /** Lets this JVM's HTTPS clients trust the stand-in's self-signed certificate. */
    fun trustInThisJvm() {
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory)
    }

    /** Display names of the person profiles the account with [email] has created. */
    @Synchronized
    fun profileNames(email: String): List<String> = profiles.filter { p -> users.any { it.id == p.ownerId && it.email == email } }.map { it.name }

    private fun loadKeyStore(): KeyStore {
        if (!keystoreFile.exists()) {
            keystoreFile.absoluteFile.parentFile.mkdirs()
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val made = ProcessBuilder(
                keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keystoreFile.path, "-storepass", PASSWORD, "-keypass", PASSWORD,
            ).inheritIO().start().waitFor()
            check(made == 0) { "keytool failed with $made" }
        }
        return KeyStore.getInstance("PKCS12").apply { keystoreFile.inputStream().use { load(it, PASSWORD.toCharArray()) } }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val file = apk
        if (exchange.requestMethod == "GET" && file != null && path == "/updates/app/${file.name}") {
            exchange.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
            exchange.sendResponseHeaders(200, file.length())
            file.inputStream().use { it.copyTo(exchange.responseBody) }
            return
        }
        val (code, body) = try {
            val text = exchange.requestBody.bufferedReader().readText()
            synchronized(this) {
                route(exchange.requestMethod, path, exchange.requestHeaders.getFirst("Authorization"), if (text.isBlank()) JSONObject() else JSONObject(text), exchange.requestHeaders.getFirst("Host"))
            }
        } catch (error: HttpError) {
            error.code to JSONObject().put("detail", error.message)
        } catch (error: Exception) {
            400 to JSONObject().put("detail", error.message ?: "Bad request")
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(method: String, path: String, authorization: String?, body: JSONObject, host: String?): Pair<Int, Any> {
        val parts = path.trim('/').split('/')
        when {
            method == "GET" && path == "/updates/app/update.json" -> return 200 to updateManifest(host)
            method == "POST" && path == "/v1/auth/register" -> return 201 to register(body)
            method == "POST" && path == "/v1/auth/login" -> {
                val user = users.firstOrNull { it.email.equals(body.optString("email"), true) && it.password == body.optString("password") }
                    ?: throw HttpError(401, "Invalid email or password")
                return 200 to session(user)
            }
        }
        val user = tokens[authorization?.removePrefix("Bearer ")] ?: throw HttpError(401, "Not authenticated")
        return when {
            method == "GET" && path == "/v1/auth/me" -> 200 to userJson(user)
            method == "GET" && path == "/v1/workspaces" ->
                200 to JSONArray(memberships.filter { it.userId == user.id }.map { workspaceJson(it) })
            method == "POST" && path == "/v1/workspaces" -> {
                val name = body.optString("name").trim()
                if (name.length < 2) throw HttpError(422, "A workspace name needs at least 2 characters")
                val workspace = Workspace(nextId++, name, body.optString("kind", "CUSTOM"))
                workspaces += workspace
                val membership = Membership(workspace.id, user.id, "OWNER", "SUMMARY")
                memberships += membership
                201 to workspaceJson(membership)
            }
            method == "POST" && parts.size == 4 && parts[2] == "join" -> {
                val invite = invites.remove(parts[3])?.takeIf { it.expiresAt.isAfter(Instant.now()) }
                    ?: throw HttpError(404, "Invite is invalid or already used")
                val membership = memberships.firstOrNull { it.workspaceId == invite.workspaceId && it.userId == user.id }
                    ?: Membership(invite.workspaceId, user.id, invite.role, "SUMMARY").also { memberships += it }
                200 to workspaceJson(membership)
            }
            parts.size == 4 && parts[1] == "workspaces" -> {
                val membership = memberships.firstOrNull { it.workspaceId == parts[2].toIntOrNull() && it.userId == user.id }
                    ?: throw HttpError(404, "Workspace not found")
                when {
                    method == "GET" && parts[3] == "members" -> 200 to JSONArray(memberships.filter { it.workspaceId == membership.workspaceId }.map { m ->
                        JSONObject().put("user_id", m.userId).put("display_name", users.first { it.id == m.userId }.displayName)
                            .put("role", m.role).put("sharing_level", m.sharingLevel)
                    })
                    method == "POST" && parts[3] == "invites" -> 201 to invite(membership, body)
                    else -> throw HttpError(404, "Not found")
                }
            }
            method == "GET" && path == "/v1/profiles" -> 200 to JSONArray(profiles.filter { it.ownerId == user.id }.map { profileJson(it) })
            method == "POST" && path == "/v1/profiles" -> {
                val name = body.optString("display_name").trim()
                val birthYear = if (body.isNull("birth_year")) null else body.getInt("birth_year")
                val minor = body.optBoolean("is_minor")
                if (name.isEmpty()) throw HttpError(422, "A profile needs a name")
                if (minor && birthYear == null) throw HttpError(422, "A minor's profile needs a birth year")
                val profile = Profile(nextId++, user.id, name, birthYear, body.optString("sex_reference", "NOT_SPECIFIED"), minor)
                profiles += profile
                201 to profileJson(profile)
            }
            else -> throw HttpError(404, "Not found")
        }
    }

    private fun register(body: JSONObject): JSONObject {
        val email = body.optString("email").trim()
        val password = body.optString("password")
        val displayName = body.optString("display_name").trim()
        if (!email.contains("@")) throw HttpError(422, "A valid email is needed")
        if (password.length < 8) throw HttpError(422, "The password needs at least 8 characters")
        if (displayName.isEmpty()) throw HttpError(422, "A display name is needed")
        if (users.any { it.email.equals(email, true) }) throw HttpError(409, "This email is already registered")
        val user = User(nextId++, email, password, displayName)
        users += user
        return session(user)
    }

    private fun session(user: User): JSONObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return JSONObject().put("access_token", token).put("user", userJson(user))
    }

    private fun invite(membership: Membership, body: JSONObject): JSONObject {
        if (membership.role != "OWNER" && membership.role != "ADMIN") throw HttpError(403, "Only owners and admins can invite")
        val role = body.optString("role", "MEMBER")
        if (role == "OWNER") throw HttpError(422, "Ownership can't be given by invite")
        val token = UUID.randomUUID().toString().replace("-", "")
        val invite = Invite(membership.workspaceId, body.optString("email").trim(), role, Instant.now().plus(7, ChronoUnit.DAYS))
        invites[token] = invite
        return JSONObject().put("invite_token", token).put("expires_at", invite.expiresAt.toString())
            .put("invited_email", invite.email).put("role", invite.role)
    }

    private fun updateManifest(host: String?): JSONObject {
        val file = apk ?: throw HttpError(404, "No update is offered")
        val sha256 = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
        return JSONObject().put("packageName", "com.zalleto.driver.direct").put("versionCode", OFFERED_VERSION)
            .put("versionName", "1.0.$OFFERED_VERSION").put("apkUrl", "https://$host/updates/app/${file.name}")
            .put("sha256", sha256).put("size", file.length()).put("releaseNotes", "Release $OFFERED_VERSION")
    }

    private fun userJson(user: User) = JSONObject().put("id", user.id).put("email", user.email).put("display_name", user.displayName)

    private fun workspaceJson(membership: Membership): JSONObject {
        val workspace = workspaces.first { it.id == membership.workspaceId }
        return JSONObject().put("id", workspace.id).put("name", workspace.name).put("kind", workspace.kind)
            .put("role", membership.role).put("sharing_level", membership.sharingLevel)
    }

    private fun profileJson(profile: Profile) = JSONObject().put("id", profile.id).put("display_name", profile.name)
        .put("birth_year", profile.birthYear ?: JSONObject.NULL).put("sex_reference", profile.sex).put("is_minor", profile.minor)

    private companion object {
        const val PASSWORD = "stub-tls"
        /** Newer than the app's versionCode 20. */
        const val OFFERED_VERSION = 21
    }
}
