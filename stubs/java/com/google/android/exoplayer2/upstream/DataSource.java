// Stand-in for ExoPlayer's DataSource: only a type here; the stand-in VideoView reads media through android's MediaPlayer.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
}
