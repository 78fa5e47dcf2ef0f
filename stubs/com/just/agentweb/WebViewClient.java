// Stand-in for AgentWeb (com.just.agentweb): a thin layer over android.webkit.WebView.
// The page client that the activity hands in; it is the WebView's own client.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
