/*
 * Singleton that owns at most one OkHttp WebSocket and reports its lifecycle and incoming text to
 * native code, tagging every callback with nativePtr. initialize must be called before connect to
 * set the URL, headers and native pointer. connect only starts the handshake. onOpen stores the
 * socket and marks the object connected, while onClosed and onFailure clear both. send and
 * disconnect act on the stored socket and return false when there is none.
 */
package com.callalin.platform.inface.livestream

import com.callalin.platform.inface.log.NXPInfaceLog
import com.callalin.platform.inface.network.NXPOkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

object NXPWebSocketAndroid : WebSocketListener() {

    private val TAG = NXPWebSocketAndroid::class.java.simpleName
    /**
     * 1000 is the WebSocket normal-closure code.
     */
    private const val NORMAL_CLOSURE_STATUS = 1000
    /**
     * 1005 means the peer sent no status code. It may not be sent in a close frame, so onClosing
     * replaces it with 1000.
     */
    private const val NO_STATUS_CODE = 1005
    @Volatile
    private var isConnected = false
    /**
     * Stays -1 until initialize sets a real pointer.
     */
    private var nativePtr: Long = -1
    @Volatile
    private var webSocket: WebSocket? = null
    private var url: String = ""
    /**
     * Keys and values of any type are turned into strings with toString when they are added as
     * headers.
     */
    private var headers: HashMap<Any, Any> = HashMap()
    external fun ConnectComplete(native_ptr: Long)
    external fun ConnectFailed(native_ptr: Long, code: Int)
    external fun CloseComplete(native_ptr: Long, code: Int)
    external fun MessageReceived(native_ptr: Long, text: String)
    external fun PingReceived(native_ptr: Long)
    external fun PongReceived(native_ptr: Long)
    fun initialize(nativePtr: Long, url: String, headers: HashMap<Any, Any>) {
        NXPWebSocketAndroid.nativePtr = nativePtr
        NXPWebSocketAndroid.url = url
        NXPWebSocketAndroid.headers = headers
    }
    fun connect() {
        NXPInfaceLog.dd("WebSocket try Connect")
        // Each connect builds its own client, so shutting down that client's dispatcher affects no
        // other client.
        val client = NXPOkHttpClient().build()
        val request = Request.Builder().url(NXPWebSocketAndroid.url)
        // addHeader appends values, so repeated names are sent as separate headers.
        headers.forEach { (key, value) -> request.addHeader(key.toString(), value.toString()) }
        client.newWebSocket(request.build(), this)
        client.dispatcher.executorService.shutdown()
    }

    fun disconnect(): Boolean {
        var closeResult = false
        try {
            NXPInfaceLog.dd("WebSocket try disconnect")
            // Returns false when no socket is stored, or when OkHttp refuses the close because one
            // is already under way. Exceptions are logged and also give false.
            closeResult = webSocket?.close(NORMAL_CLOSURE_STATUS, "") ?: false
        } catch (e: Exception) {
            NXPInfaceLog.dd("WebSocket try Connect exception $e")
        }
        return closeResult
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        NXPInfaceLog.dd("onOpen $response")
        // The socket is stored before native is notified, so a send made inside ConnectComplete
        // can go out.
        NXPWebSocketAndroid.webSocket = webSocket
        isConnected = true
        ConnectComplete(nativePtr)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        // Only the exact texts "ping" and "pong" are treated as heartbeats. These are ordinary
        // text messages, not WebSocket control frames, and any other text, including "Ping", goes
        // to MessageReceived.
        if (text == "ping") {
            PingReceived(nativePtr)
        } else if (text == "pong") {
            PongReceived(nativePtr)
        } else {
            MessageReceived(nativePtr, text)
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        NXPInfaceLog.dd("onClosing $code $reason")
        // The peer's code and reason are echoed back; cancel drops the connection only if the
        // close frame could not be queued.
        val closeCode = if (code == NO_STATUS_CODE) NORMAL_CLOSURE_STATUS else code
        if (!webSocket.close(closeCode, reason)) {
            webSocket.cancel()
        }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        NXPInfaceLog.dd("onClosed : $reason($code)")
        // Native code is notified before the fields are cleared, so isConnected() still returns
        // true during CloseComplete.
        CloseComplete(nativePtr, code)
        NXPWebSocketAndroid.webSocket = null
        isConnected = false
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        NXPInfaceLog.dd("onFailure Exception $t")
        NXPInfaceLog.dd("Response is ${response?.toString() ?: "null"}")

        // The code is -1 when there was no HTTP response, for example on a network error before
        // the handshake. Otherwise it is the HTTP status of the failed handshake.
        ConnectFailed(nativePtr, response?.code ?: -1)
        NXPWebSocketAndroid.webSocket = null
        isConnected = false
    }

    fun send(text: String): Boolean {
        // False when no socket is stored, or when OkHttp does not accept the message, for example
        // because the socket is closing.
        return webSocket?.send(text) ?: false
    }

    fun isConnected(): Boolean = isConnected
}
