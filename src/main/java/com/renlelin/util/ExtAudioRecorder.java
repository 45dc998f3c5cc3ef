/*
 * Records microphone audio on a background thread and writes the raw PCM bytes into a file after a
 * 44-byte placeholder. Once the length is known, it goes back and writes the WAV header.
 * recordChat must run before stopRecord. The two are linked by the worker thread, the volatile
 * recording flag and the dataSize counter. Each instance owns one AudioRecord, and stopRecord
 * releases it, so an instance serves a single recording; getInstanse builds a new one each call.
 */
package com.renlelin.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 录音：AudioRecord 录 8kHz、16 位单声道 PCM，写成 WAV 文件。
 * recordChat 开始录音，stopRecord 结束并补写 WAV 头。
 */
public class ExtAudioRecorder {
	private static final int SAMPLE_RATE = 8000;
	private static final int BYTE_RATE = SAMPLE_RATE * 2;
	private static final int HEADER_SIZE = 44;

	/** 调用方用它试读一次，读不到数据即视为没有录音权限 */
	public AudioRecord audioRecorder;
	private final int bufferSize;
	private RandomAccessFile wavFile;
	private Thread recordThread;
	private volatile boolean recording = false;
	private int dataSize = 0;

	/** 每次取一个新的录音对象；compressed 为 false 时录 WAV（调用方都传 false） */
	public static ExtAudioRecorder getInstanse(boolean compressed) {
		return new ExtAudioRecorder();
	}

	private ExtAudioRecorder() {
		// The buffer holds at least a tenth of a second of audio: 16000 / 10 = 1600 bytes, or the
		// device minimum if that is larger.
		bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), BYTE_RATE / 10);
		audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}

	/** 开始录音到 path；没有录音权限时不开始，audioRecorder.read 返回错误码 */
	public void recordChat(String path) {
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			wavFile = new RandomAccessFile(file, "rw");
			wavFile.setLength(0);
			// Reserves the header space so the samples start at byte 44; stopRecord overwrites
			// these zeros later.
			wavFile.write(new byte[HEADER_SIZE]);
			audioRecorder.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		recording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				long start = System.nanoTime();
				try {
					while (recording) {
						int n = audioRecorder.read(buffer, 0, buffer.length);
						// A zero or negative return (an error code) ends the loop, and dataSize
						// keeps only what was actually written.
						if (n <= 0) {
							break;
						}
						wavFile.write(buffer, 0, n);
						dataSize += n;
						// 不超过实际时长取数据（设备上 read 本身会等到数据录满）
						long wait = dataSize * 1000L / BYTE_RATE - (System.nanoTime() - start) / 1000000L;
						if (wait > 0) {
							Thread.sleep(wait);
						}
					}
				} catch (InterruptedException e) {
					// stopRecord 结束录音
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		recordThread.start();
	}

	/** 结束录音，写好 WAV 头并关闭文件 */
	public void stopRecord() {
		recording = false;
		try {
			if (recordThread != null) {
				recordThread.interrupt();
				// Joining the worker first means dataSize is final and no write is in progress
				// when the header is written.
				recordThread.join();
				recordThread = null;
			}
			if (audioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audioRecorder.stop();
			}
			audioRecorder.release();
			if (wavFile != null) {
				ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
				// The RIFF size counts everything after its first 8 bytes, which is the 36
				// remaining header bytes plus the sample bytes.
				header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
				// fmt chunk of 16 bytes: format 1 (PCM), 1 channel, 8000 Hz, 16000 bytes per
				// second, 2-byte frames, 16 bits per sample.
				header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
						.putInt(SAMPLE_RATE).putInt(BYTE_RATE).putShort((short) 2).putShort((short) 16);
				header.put("data".getBytes()).putInt(dataSize);
				wavFile.seek(0);
				wavFile.write(header.array());
				wavFile.close();
				wavFile = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
