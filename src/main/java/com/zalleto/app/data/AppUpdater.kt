/*
 * Runs the app's self-update: it fetches a JSON release manifest over HTTPS, validates it, then
 * downloads the APK, checks its size and SHA-256, and opens the system installer. Callers first
 * call checkForUpdate, which returns null when no newer versionCode exists, and pass the resulting
 * AppUpdate to downloadAndInstall. canInstallPackages and openInstallPermissionSettings let the
 * caller ask for the install-unknown-apps permission first. Both network methods block on
 * HttpURLConnection, so they must run off the Android main thread.
 */
package com.zalleto.app.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import com.zalleto.app.BuildConfig
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import org.json.JSONObject

class AppUpdater(private val context: Context) {
    /**
     * Trimmed so stray whitespace in the build setting does not fail the prefix test in
     * isConfigured.
     */
    private val manifestUrl = BuildConfig.UPDATE_MANIFEST_URL.trim()
    /**
     * 200 MiB, which is 209,715,200 bytes. This cap applies both to the declared Content-Length
     * and to the running byte count.
     */
    private val maxApkBytes = 200L * 1024L * 1024L

    fun isConfigured(): Boolean = manifestUrl.startsWith("https://")

    fun canInstallPackages(): Boolean =
        context.packageManager.canRequestPackageInstalls()

    fun openInstallPermissionSettings() {
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${context.packageName}")
        )
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun checkForUpdate(): AppUpdate? {
        require(isConfigured()) { "Update manifest URL is not configured." }
        val manifestUri = URL(manifestUrl)
        require(manifestUri.protocol == "https" && manifestUri.userInfo == null) {
            "Update manifest must be a credential-free HTTPS URL."
        }
        val manifestConnection = manifestUri.openConnection() as HttpURLConnection
        manifestConnection.connectTimeout = 10_000
        manifestConnection.readTimeout = 10_000
        // Redirects are not followed, so any 3xx response counts as non-2xx and throws instead of
        // leaving the configured host.
        manifestConnection.instanceFollowRedirects = false
        manifestConnection.setRequestProperty("Accept", "application/json")
        val body = try {
            if (manifestConnection.responseCode !in 200..299) {
                throw IOException("Update server returned HTTP ${manifestConnection.responseCode}")
            }
            manifestConnection.inputStream.bufferedReader().use { it.readText() }
        } finally { manifestConnection.disconnect() }
        // The whole body is read before this check, and the limit counts characters, not bytes.
        require(body.length <= 64_000) { "Update manifest is too large." }
        val manifest = JSONObject(body)
        // optString yields an empty string when the key is missing, so a manifest without
        // packageName is rejected here.
        require(manifest.optString("packageName") == context.packageName) {
            "Update package does not match this application."
        }
        val versionCode = manifest.getInt("versionCode")
        val apkUrl = manifest.getString("apkUrl")
        // Lowercased so uppercase hex passes the regex and can be compared with the lowercase
        // digest built in downloadAndInstall.
        val sha256 = manifest.getString("sha256").lowercase()
        val apkUri = URL(apkUrl)
        val manifestPort = if (manifestUri.port == -1) manifestUri.defaultPort else manifestUri.port
        val apkPort = if (apkUri.port == -1) apkUri.defaultPort else apkUri.port
        require(
            apkUri.protocol == "https" &&
                apkUri.userInfo == null &&
                apkUri.host.equals(manifestUri.host, ignoreCase = true) &&
                apkPort == manifestPort
        ) { "APK must use HTTPS on the same origin as the update manifest." }
        require(sha256.matches(Regex("[a-f0-9]{64}"))) { "Invalid SHA-256 in update manifest." }
        // Reached only after every check passes, so a malformed manifest throws even when no newer
        // version exists.
        if (versionCode <= BuildConfig.VERSION_CODE) {
            return null
        }
        return AppUpdate(
            versionCode = versionCode,
            versionName = manifest.getString("versionName"),
            apkUrl = apkUrl,
            sha256 = sha256,
            releaseNotes = manifest.optString("releaseNotes")
        )
    }

    fun downloadAndInstall(update: AppUpdate): File {
        val directory = File(context.cacheDir, "updates").apply { mkdirs() }
        // Named by versionCode, so a repeated download of the same update overwrites the earlier
        // file.
        val destination = File(directory, "3afit-${update.versionCode}.apk")
        val apkConnection = URL(update.apkUrl).openConnection() as HttpURLConnection
        apkConnection.connectTimeout = 15_000
        apkConnection.readTimeout = 30_000
        apkConnection.instanceFollowRedirects = false
        apkConnection.setRequestProperty("Accept", "application/vnd.android.package-archive")

        try {
            if (apkConnection.responseCode !in 200..299) {
                throw IOException("APK download failed: HTTP ${apkConnection.responseCode}")
            }
            val length = apkConnection.contentLengthLong
            // contentLengthLong is -1 when the server sends no length, which falls outside the
            // range and fails.
            require(length in 1..maxApkBytes) {
                "APK size is missing or exceeds 200 MB."
            }
            apkConnection.inputStream.use { input ->
                destination.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    var total = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        total += read
                        // Checked before writing, so the file never grows past the cap even if the
                        // server sends more than it declared.
                        require(total <= maxApkBytes) { "APK exceeds 200 MB." }
                        output.write(buffer, 0, read)
                    }
                    require(total == length) { "APK download was incomplete." }
                }
            }
        } catch (error: Exception) {
            // Any failure, including a require failure, removes the partial file and then rethrows
            // the original exception.
            destination.delete()
            throw error
        } finally {
            apkConnection.disconnect()
        }

        // The hash is computed in a second pass over the saved file, not during the download.
        val digest = MessageDigest.getInstance("SHA-256")
        destination.inputStream().use { input ->
            val buffer = ByteArray(16 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // %02x renders a negative byte as its unsigned value, for example -1 becomes "ff". The 32
        // bytes therefore always form 64 lowercase hex characters.
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        if (actual != update.sha256) {
            destination.delete()
            throw SecurityException("Downloaded APK SHA-256 does not match the release manifest.")
        }

        // This authority string must equal the one the FileProvider is registered under, or
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", destination)
        val install = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI without file access of its
            // own.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(install)
        // startActivity returns at once, so the returned file exists but the install may still be
        // pending or cancelled.
        return destination
    }
}
