package com.pelvatro.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/** Sets up the app's web views (agreements, drug introductions) and loads pages or HTML into them. */
object RxWebViewTool {

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView(context: Context, webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            defaultTextEncodingName = "utf-8"
        }
        // Links open inside the view instead of an outside browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()
    }

    fun loadUrl(webView: WebView, url: String) = webView.loadUrl(url)

    /** Shows an HTML fragment (relative links and images resolve against no base). */
    fun loadData(webView: WebView, html: String) =
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
}
