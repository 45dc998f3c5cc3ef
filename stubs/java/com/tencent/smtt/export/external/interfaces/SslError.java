// Stand-in for the Tencent X5 SslError: a copy of the system web view's android.net.http.SslError.
package com.tencent.smtt.export.external.interfaces;

public class SslError extends android.net.http.SslError {

    public SslError(android.net.http.SslError error) {
        super(error.getPrimaryError(), error.getCertificate(), error.getUrl());
    }
}
