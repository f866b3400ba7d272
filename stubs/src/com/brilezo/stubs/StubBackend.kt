// StubBackend.kt — the replacement of the app's backend for tests: an HTTPS server on
// 127.0.0.1:443 answering every host of stubs/hosts (the app's backend, news, leaderboard, Riot's
// sign-in, images), plus the functions tests use to start, reset and seed it. Account logic is in
// Accounts.kt; data comes from stubs/data/*.json. Endpoints: stubs/ENDPOINTS.md.
package com.brilezo.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

/** An error reply: HTTP [code] (200 on `.php` paths), `message`, and [extra] fields. */
class ApiError(val code: Int, message: String, val extra: JSONObject = JSONObject()) : Exception(message)

object StubBackend {
    private var server: HttpsServer? = null
    private val dir get() = File(System.getProperty("brilezo.stubs.dir", "stubs"), "data")
    private fun data(name: String) = JSONObject(File(dir, name).readText())
    internal val riotData by lazy { data("riot.json") }
    private val news by lazy { data("news.json").getJSONArray("news") }
    private val board by lazy { data("leaderboard.json").getJSONArray("players") }
    internal var accounts = Accounts()
    private val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=")

    /** Starts the server once per JVM (a stale one from another class loader is asked to stop). */
    @Synchronized fun start() {
        if (server != null) return
        val pass = "changeit".toCharArray()
        val ks = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("brilezo.stubs.keystore", "target/stubs/keystore.p12")).use { ks.load(it, pass) }
        val kmf = KeyManagerFactory.getInstance("SunX509").apply { init(ks, pass) }
        val ssl = SSLContext.getInstance("TLS", "SunJSSE").apply { init(kmf.keyManagers, null, null) }
        var s: HttpsServer? = null
        for (attempt in 1..50) {
            s = try { HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 50) } catch (e: BindException) { null }
            if (s != null) break
            if (attempt == 1) runCatching {
                (URL("https://api.backend.example/__stubs/stop?pid=${ProcessHandle.current().pid()}").openConnection() as HttpsURLConnection).responseCode
            }
            Thread.sleep(100)
        }
        val srv = s ?: error("stubs: port 443 is busy")
        srv.httpsConfigurator = HttpsConfigurator(ssl)
        srv.executor = Executors.newCachedThreadPool { r -> Thread(r, "stubs-http").apply { isDaemon = true } }
        srv.createContext("/") { ex -> handle(ex) }
        srv.start()
        server = srv
        log("listening on https://127.0.0.1:443")
    }

    /** Forgets every account, token, OTP and setting change; back to the shipped data. */
    @Synchronized fun reset() { accounts = Accounts() }

    @Synchronized fun createUser(email: String, username: String, password: String, name: String = username,
                                 riotAccount: String? = null): String =
        accounts.createUser(email, username, password, name, riotAccount)

    @Synchronized fun latestOtp(email: String): String? = accounts.lastOtp[email.lowercase()]
    @Synchronized fun user(email: String): JSONObject? = accounts.userByEmail(email)
    /** The user object GET me answers for this session token, or null. */
    @Synchronized fun me(token: String): JSONObject? = accounts.userByToken(token)
    @Synchronized fun riotRedirectFor(riotId: String): String = accounts.riotRedirect(riotId)
    fun riotSsid(riotId: String): String = accounts.riotAccount(riotId).getString("ssid")
    @Synchronized fun expireRiotSession(riotId: String) = accounts.expireRiot(riotId)
    @Synchronized fun setLatestVersion(code: Int, name: String, changelog: String = "Versi baru.") {
        accounts.update.put("latest_version_code", code).put("latest_version", name).put("changelog", changelog)
    }

    internal fun log(msg: String) = println("[stubs] $msg")

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        try {
            val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JSONObject() else JSONObject(text)
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            log("${ex.requestMethod} ${ex.requestHeaders.getFirst("Host")}$path")
            when (path) {
                "/__stubs/stop" -> if (q["pid"] == "${ProcessHandle.current().pid()}") { // same JVM, other class loader
                    send(ex, 200, "text/plain", "bye".toByteArray()); Thread { synchronized(this) { server?.stop(0); server = null } }.start(); return
                }
                "/authorize" -> return riotAuthorize(ex)
                "/api/v1/news" -> return json(ex, 200, ok().put("news", news))
                "/api/v1/leaderboard" -> return json(ex, 200, leaderboard(q))
            }
            // Any path not matched above and outside /api/ gets the same fixed PNG bytes with
            // status 200, whatever host or image was asked for, where a real image host would
            // serve the requested file or an error.
            if (!path.startsWith("/api/")) return send(ex, 200, "image/png", png)
            val reply = synchronized(this) { accounts.call(operation(path, ex.requestMethod, body), body, q, token) }
            json(ex, 200, reply)
        } catch (e: ApiError) {
            val code = if (path.endsWith(".php") && e.code != 401) 200 else e.code
            json(ex, code, e.extra.put("success", false).put("status", "error").put("message", e.message))
        } catch (e: Exception) {
            e.printStackTrace()
            json(ex, 500, JSONObject().put("success", false).put("status", "error").put("message", "Stub error: $e"))
        }
    }

    /** Maps both path families (…/reset-password, …/forgot_password.php, me.php with `action`) to one operation name. */
    private fun operation(path: String, method: String, body: JSONObject): String {
        val name = path.substringAfterLast('/').removeSuffix(".php").replace('_', '-')
        val action = body.optString("action")
        return when {
            name == "me" && method == "POST" -> if (action == "unlink_riot") "disconnect-riot" else action.replace('_', '-')
            name == "app-update" -> "check-update"
            else -> name
        }
    }

    /** Stand-in for Riot's sign-in: a known `ssid` cookie gets the redirect with a fresh token. */
    private fun riotAuthorize(ex: HttpExchange) {
        val ssid = (ex.requestHeaders["Cookie"] ?: emptyList()).flatMap { it.split(';') }
            .map { it.trim() }.firstOrNull { it.startsWith("ssid=") }?.substringAfter('=')
        val account = riotData.getJSONArray("accounts").objects().firstOrNull { it.getString("ssid") == ssid }
        if (account == null) return send(ex, 200, "text/html", "<html><body><h1>Riot Sign In</h1></body></html>".toByteArray())
        ex.responseHeaders.add("Location", synchronized(this) { accounts.riotRedirect(account.getString("riot_id")) })
        send(ex, 303, "text/plain", ByteArray(0))
    }

    private fun leaderboard(q: Map<String, String>): JSONObject {
        val region = q["region"] ?: "global"; val country = q["country"] ?: "all"
        val rows = board.objects().filter {
            (region == "global" || it.getString("region") == region) && (country == "all" || it.getString("country") == country) &&
                (q["act"] == null || it.getString("act") == q["act"])
        }.sortedByDescending { it.getInt("rr") }
        val players = rows.take(q["size"]?.toIntOrNull() ?: 50).mapIndexed { i, r ->
            val c = r.getString("country")
            JSONObject(r.toString()).put("rank", i + 1).put("display_name", "${r.getString("name")}#${r.getString("tag")}")
                .put("flag", String(c.flatMap { Character.toChars(0x1F1E6 + (it - 'A')).toList() }.toCharArray()))
                .put("tier_icon", "https://media.valorant-api.com/competitivetiers/x/${r.getString("tier_name").replace(' ', '-')}.png")
        }
        return ok().put("players", JSONArray(players)).put("total", rows.size)
    }

    internal fun ok() = JSONObject().put("success", true).put("status", "success")

    private fun json(ex: HttpExchange, code: Int, o: JSONObject) = send(ex, code, "application/json; charset=utf-8", o.toString().toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

internal fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
