/*
 * Starts looping playback of the bundled silent clip in onCreate, and stops and releases the
 * player in onDestroy; binding is not supported.
 */
package com.renlelin.guard;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.syderen.R;

/** 录音、播放语音时运行：循环播放一段静音，使程序在后台不被系统回收 */
public class MusicServer extends Service {
	private MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = MediaPlayer.create(this, R.raw.music_server_silence);
		// MediaPlayer.create returns null if the resource cannot be prepared; the service then
		// keeps running without playback.
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
