/*
 * Runs one streaming GET request at a time on a background thread and hands the decoded text to
 * caller lambdas on the Android main thread. requestStream cancels any earlier stream, wraps the
 * three lambdas in a StreamCallback that posts them to mainHandler, then starts a worker that
 * connects, reads the body in chunks and reports each chunk, the completion or an error. The
 * caller and worker threads share the volatile isCancelled flag and the currentThread reference.
 * cancelled() combines them so that a worker which has been cancelled or replaced stops delivering
 * callbacks.
 */
package uts.sdk.modules.luckAi

import android.os.Handler
import android.os.Looper
import io.dcloud.uts.console
import io.dcloud.uts.toString
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import kotlin.text.Charsets

object AIStreamRequest {
    /**
     * The worker currently allowed to deliver callbacks; a worker compares itself against this to
     * learn whether it has been replaced.
     */
    @Volatile private var currentThread: Thread? = null
    @Volatile private var isCancelled: Boolean = false
    private val mainHandler = Handler(Looper.getMainLooper())
    
    interface StreamCallback {
        fun onChunk(chunk: String)
        fun onComplete(finalData: String)
        fun onError(error: String)
    }
    
    /**
     * Not volatile, and replaced on each requestStream call; a worker reads it when it reports,
     * not when it starts.
     */
    private var streamCallback: StreamCallback? = null

    // A worker is cancelled once cancelStream has run or a newer stream has replaced it.
    private fun cancelled() = isCancelled || currentThread !== Thread.currentThread()
    
    fun requestStream(
        url: String,
        header: HashMap<String, Any>? = null,
        onChunk: (chunk: String) -> Unit,
        onComplete: (finalData: String) -> Unit,
        onError: (error: String) -> Unit
    ): Boolean {
        // 取消之前的请求
        cancelStream()
        // Must come after cancelStream, which sets the flag to true.
        isCancelled = false
        
        // 设置回调（在主线程执行）
        streamCallback = object : StreamCallback {
            override fun onChunk(chunk: String) {
                mainHandler.post {
                    onChunk(chunk)
                }
            }
            override fun onComplete(finalData: String) {
                mainHandler.post {
                    onComplete(finalData)
                }
            }
            override fun onError(error: String) {
                mainHandler.post {
                    onError(error)
                }
            }
        }
        
        console.log("[AI-Android] 流式请求URL: ${url}")
        
        // 在子线程中执行网络请求
        currentThread = Thread {
            var connection: HttpURLConnection? = null
            
            try {
                // 创建URL连接
                val urlObj = URL(url)
                
                // 判断是HTTP还是HTTPS
                val isHttps = urlObj.protocol.lowercase(Locale.ROOT) == "https"
                
                if (isHttps) {
                    // HTTPS连接
                    val httpsConnection = urlObj.openConnection() as HttpsURLConnection
                    
                    // 创建SSL上下文
                    val sslContext = SSLContext.getInstance("TLS")
                    sslContext.init(null, null, SecureRandom())
                    // Sets the process-wide default factory, which HttpsURLConnection instances
                    // created after this call pick up; this connection was already created above.
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
                    
                    connection = httpsConnection
                } else {
                    // HTTP连接
                    connection = urlObj.openConnection() as HttpURLConnection
                }
                
                connection.requestMethod = "GET"
                // Allows 10 seconds to connect; the 120-second read timeout limits each wait for
                // data, not the whole stream.
                connection.connectTimeout = 10000
                connection.readTimeout = 120000  // 120秒
                
                // 设置请求头
                if (header != null && header.isNotEmpty()) {
                    for ((key, value) in header) {
                        // Caller headers are applied first, so the four fixed properties set below
                        // replace any caller entry with the same name.
                        connection.setRequestProperty(key, value.toString(10))
                    }
                }
                
                // 设置接受流式响应
                connection.setRequestProperty("Accept", "text/event-stream, text/plain, application/json, */*")
                connection.setRequestProperty("Cache-Control", "no-cache")
                connection.setRequestProperty("Connection", "keep-alive")
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
                
                // 接收实时响应
                val responseCode = connection.responseCode
                console.log("[AI-Android] 响应码: ${responseCode}")
                
                // Only a 200 response streams a body; any other code, including other 2xx codes,
                // is reported through onError.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 分块读取，避免缓冲导致延迟
                    val inputStream = connection.inputStream
                    val bufferSize = 1024
                    // Each chunk holds at most 1024 chars, so one chunk can split a line or an
                    // event, and callers receive these raw fragments.
                    val buffer = CharArray(bufferSize)
                    var charsRead: Int
                    
                    // Decoding through a single reader keeps multi-byte UTF-8 characters intact
                    // even when their bytes arrive in separate reads.
                    val streamReader = InputStreamReader(inputStream, Charsets.UTF_8)
                    
                    // A blocked read is not ended by interrupt, so it returns data or times out
                    // first; data read after the cancel is dropped.
                    while (!cancelled()) {
                        charsRead = streamReader.read(buffer)
                        // A result of -1 means end of stream; leaving the loop here leads to
                        // onComplete below.
                        if (charsRead == -1) break
                        if (charsRead > 0 && !cancelled()) {
                            val chunk = String(buffer, 0, charsRead)
                            // 立即在主线程回调
                            streamCallback?.onChunk(chunk)
                        }
                    }
                    
                    if (!cancelled()) {
                        console.log("[AI-Android] 流式读取完成")
                        // finalData is always empty, because the text has already been delivered
                        // through onChunk.
                        streamCallback?.onComplete("")
                    }
                } else if (!cancelled()) {
                    streamCallback?.onError("HTTP错误: ${responseCode}")
                }
            } catch (e: Exception) {
                console.log("[AI-Android] 请求异常: ${e.message}")
                if (!cancelled()) {
                    streamCallback?.onError("请求失败: ${e.message}")
                }
            } finally {
                connection?.disconnect()
                // Clears the reference only while this worker is still current, so a newer
                // stream's thread is never dropped.
                if (!cancelled()) currentThread = null
            }
        }
        
        currentThread!!.start()
        
        // Returns true once the worker has started; request failures arrive later through onError.
        return true
    }
    
    fun cancelStream() {
        isCancelled = true
        currentThread?.interrupt()
        // Nulling the reference keeps the old worker cancelled even after the next requestStream
        // resets isCancelled.
        currentThread = null
        console.log("[AI-Android] 已取消流式请求")
    }
}
