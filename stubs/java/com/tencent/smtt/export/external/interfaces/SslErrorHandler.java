// Stand-in for the Tencent X5 SslErrorHandler: com.tencent.smtt.sdk.WebView hands cancel() on to android's handler.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void cancel();
}
