// Stand-in for ExoPlayer's TransferListener: only a type here, passed on to an application's HTTP factory.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
