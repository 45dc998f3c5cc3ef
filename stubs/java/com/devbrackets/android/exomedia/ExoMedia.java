// Stand-in for ExoMedia's ExoMedia settings class: keeps the HTTP data-source provider the application registers.
package com.devbrackets.android.exomedia;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public class ExoMedia {

    public interface HttpDataSourceFactoryProvider {
        HttpDataSource.BaseFactory provide(String userAgent, TransferListener<? super DataSource> listener);
    }

    private static HttpDataSourceFactoryProvider httpDataSourceFactoryProvider;

    public static void setHttpDataSourceFactoryProvider(HttpDataSourceFactoryProvider provider) {
        httpDataSourceFactoryProvider = provider;
    }
}
