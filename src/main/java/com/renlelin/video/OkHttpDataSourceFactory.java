/*
 * An ExoPlayer HttpDataSource.BaseFactory subclass constructed from an OkHttpClient, a user agent
 * string and a transfer listener.
 */
package com.renlelin.video;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.OkHttpClient;

/**
 * ExoMedia 取网络视频时用的 OkHttp 数据源工厂。
 */
public class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

	public OkHttpDataSourceFactory(OkHttpClient client, String userAgent, TransferListener<? super DataSource> listener) {
	}
}
