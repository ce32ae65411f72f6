/*
 * Records microphone audio as AMR narrow-band into one file named at construction. start creates
 * the voice directory if needed and prepares a new MediaRecorder; if that fails, it releases the
 * recorder and leaves it null, so stop and getAmplitude do nothing. All three methods are
 * synchronized on the instance, so an amplitude poll never overlaps stop.
 */
package com.zendetro.audio;

import android.media.MediaRecorder;

import com.zendetro.packet.utils.FileUtils;
import com.zendetro.utils.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 录一段语音：AMR 格式，写入 FileUtils.VOICE_PATH + name + ".amr"
 */
public class AudioRecorder {
	private static final String TAG = "AudioRecorder";

	private MediaRecorder recorder;
	private String path;

	public AudioRecorder(String name) {
		// For example, name "abc" gives FileUtils.VOICE_PATH + "abc.amr".
		path = FileUtils.VOICE_PATH + name + ".amr";
	}

	public synchronized void start() {
		File dir = new File(FileUtils.VOICE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, output format, encoder and output file, then
			// prepare, then start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			Logger.e(TAG, "录音启动失败:" + e);
			recorder.release();
			recorder = null;
		}
	}

	public synchronized void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音太短时没有数据可写
			Logger.e(TAG, "录音停止失败:" + e);
		}
		// release runs even when stop threw, so the recorder's resources are freed in both cases.
		recorder.release();
		recorder = null;
	}

	/**
	 * 上次调用以来的最大振幅，0-32767；没在录音时为 0（录音线程调用，与 stop 互斥）
	 */
	public synchronized double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		return recorder.getMaxAmplitude();
	}
}
