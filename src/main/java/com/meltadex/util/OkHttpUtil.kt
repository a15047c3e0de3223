package com.meltadex.util

import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.litepal.tablemanager.Connector
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Requests to the account server. All calls are asynchronous; the answer or failure goes to the
 * caller's okhttp3.Callback on an OkHttp worker thread.
 */
class OkHttpUtil {
    companion object {

        private const val DEFAULT_SERVER = "http://127.0.0.1:8089/"

        /**
         * Base address of the account server. Taken from the system property "meltadex.server"
         * when set, otherwise the local default; it may also be reassigned at run time.
         */
        var server: String = System.getProperty("meltadex.server") ?: DEFAULT_SERVER

        private fun url(path: String): String = server.trimEnd('/') + "/" + path

        /** Sends a verification code to uMobile. */
        val getYzm: String get() = url("getYzm")

        /** Logs in with uMobile and the code. */
        val logonCatOrDetail: String get() = url("logonCatOrDetail")

        /** Registers uMobile with the code. */
        val user_regisCatOrDetail: String get() = url("user_regisCatOrDetail")

        /** Receives the local database file. */
        val uploadDB: String get() = url("uploadDB")

        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
        }

        /** Posts the map as a form, each value as its text. */
        fun postRequest(url: String, map: Map<String, Any?>, callback: Callback) {
            val form = FormBody.Builder()
            for ((key, value) in map) {
                form.add(key, value?.toString() ?: "")
            }
            val request = Request.Builder().url(url).post(form.build()).build()
            client.newCall(request).enqueue(callback)
        }

        /** Posts the app's database file with the user id as a multipart form. */
        fun uploadLocalDBFile(uid: Int, callback: Callback) {
            val file = File(Connector.getDatabase().path)
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uid", uid.toString())
                .addFormDataPart(
                    "file", file.name,
                    RequestBody.create(MediaType.parse("application/octet-stream"), file)
                )
                .build()
            val request = Request.Builder().url(uploadDB).post(body).build()
            client.newCall(request).enqueue(callback)
        }
    }
}
