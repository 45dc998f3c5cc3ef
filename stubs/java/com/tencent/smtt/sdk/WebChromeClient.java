// Stand-in for the Tencent X5 WebChromeClient: progress relayed by com.tencent.smtt.sdk.WebView from the system web view.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
