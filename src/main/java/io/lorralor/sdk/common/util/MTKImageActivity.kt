/*
 * Shows one image URL full screen inside a WebView built at runtime, and closes when the image is
 * tapped. Launcher.start puts the URL into an intent extra. onCreate reads that extra and finishes
 * at once if it is missing or empty. Otherwise it builds the WebView, adds it to the inflated root
 * layout and loads generated HTML. The page's click script calls closeActivity through the
 * JavaScript bridge registered as "Android", and onDestroy detaches and tears down the WebView
 * before dropping the reference.
 */
package io.lorralor.sdk.common.util

import io.lorralor.sdk.common.databinding.MtkImageBinding
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * MTKImageActivity displays a single image in a WebView.
 * Tapping anywhere on the screen closes the activity.
 */

class MTKImageActivity : Activity() {

    companion object Launcher {
        fun start(context: Context, url: String) {
            Intent(context, MTKImageActivity::class.java).apply {
                // The key "INTENT_URL" must match the key onCreate reads, or the activity finishes
                // immediately.
                putExtra("INTENT_URL", url)
            }.also {
                context.startActivity(it)
            }
        }
    }

    /**
     * Lazy inflation defers creating the binding until onCreate first touches it, when
     * layoutInflater is usable.
     */
    private val binding by lazy { MtkImageBinding.inflate(layoutInflater) }
    private var webView: WebView? = null
    /**
     * Adding the view to binding.root is a side effect of this method, so it must run after
     * setContentView has attached that root.
     */
    private fun createWebView(): WebView {
        return WebView(applicationContext).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                binding.root.addView(this)
                webViewClient = WebViewClient()
                webChromeClient = WebChromeClient()
                // The bridge name "Android" must match the name the page script uses in
                // Android.closeActivity(). JavaScript must be enabled for that script to run at
                // all.
                addJavascriptInterface(this@MTKImageActivity, "Android")

                settings.javaScriptEnabled = true
                settings.setSupportZoom(true)
                settings.builtInZoomControls = true
                settings.displayZoomControls = false // hide zoom buttons
            }
    }

    private fun buildHtml(imgUrl: String): String {
        // escape the URL so it cannot break out of the src attribute
        val safeUrl = imgUrl.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")
        // The image is centred with flexbox and scaled by object-fit: contain to fit the viewport
        // with its aspect ratio kept. The background turns black under a dark colour scheme, and
        // any click on the document goes through the bridge.
        return """
        <html>
        <head>
            <style>
                body, html {
                    height: 100%;
                    margin: 0;
                    display: flex;
                    justify-content: center;
                    align-items: center;
                    background-color: white;
                }
                @media (prefers-color-scheme: dark) {
                    body, html {
                        background-color: black;
                    }
                }
                img {
                    max-width: 100%;
                    max-height: 100%;
                    object-fit: contain;
                }
            </style>
            <script type="text/javascript">
                document.addEventListener("click", function() {
                    Android.closeActivity();
                });
            </script>
        </head>
        <body>
            <img src="$safeUrl" alt="Image" />
        </body>
        </html>
    """
    }

    /**
     * Without this annotation the method is not reachable from page script.
     */
    @JavascriptInterface
    @Suppress("unused")
    fun closeActivity() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // orEmpty maps a missing extra to "", so both null and empty take the finish path.
        val url = intent.getStringExtra("INTENT_URL").orEmpty()
        if (url.isEmpty()) {
            finish()
            return
        }
        webView = createWebView().apply {
            // Passing a null base URL and history URL loads the HTML string directly as UTF-8
            // text/html.
            loadDataWithBaseURL(null, buildHtml(url), "text/html", "UTF-8", null)
            setOnClickListener { finish() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the root's children first detaches the WebView from the window before it is
        // destroyed.
        binding.root.removeAllViews()
        webView?.also {
            // Any exception during teardown is printed rather than thrown out of onDestroy, and
            // the field is still cleared afterwards.
            runCatching {
                it.apply {
                    removeJavascriptInterface("Android")
                    // Loading about:blank replaces the page before destroy(), which comes last
                    // because the WebView must not be used after it.
                    loadUrl("about:blank")
                    clearHistory()
                    webChromeClient = null
                    removeAllViews()
                    clearCache(true)
                    removeAllViewsInLayout()
                    visibility = android.view.View.GONE
                    destroy()
                }
            }.onFailure {
                it.printStackTrace()
            }
        }
        webView = null
    }
}
