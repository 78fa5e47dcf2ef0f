// Stand-in for AgentWeb (com.just.agentweb): a thin layer over android.webkit.WebView.
// The chrome client that the activity hands in; it is the WebView's own chrome client.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
