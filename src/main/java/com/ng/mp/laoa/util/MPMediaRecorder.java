/*
 * Records microphone audio as AMR narrow-band into a file under the storage directory's voice
 * folder; the path is fixed at construction. Call start, poll getAmplitude for a level meter, then
 * stop; getPath gives the file to send or play.
 */
package com.ng.mp.laoa.util;

import android.media.MediaRecorder;
import android.util.Log;

import com.ng.mp.laoa.MPApplication;

import java.io.File;

/**
 * 录制一段AMR语音到 存储目录/voice/<名字>.amr
 */
public class MPMediaRecorder {
	private static final String TAG = "MPMediaRecorder";
	private MediaRecorder mRecorder = null;
	private String mPath;

	public MPMediaRecorder(String fileName) {
		File dir = new File(FileUtils.getInstance(MPApplication.getInstance()).getStorageDirectory(), "voice");
		dir.mkdirs();
		// The same fileName always gives the same path, so a new recording overwrites an earlier
		// one.
		mPath = new File(dir, fileName + ".amr").getAbsolutePath();
	}

	public void start() {
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e(TAG, "start", e);
			// On a setup failure the recorder is released and cleared, so stop and getAmplitude
			// then do nothing.
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder == null)
			return;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 录音过短时stop会抛出,文件无效
			new File(mPath).delete();
		}
		mRecorder.release();
		mRecorder = null;
	}

	public String getPath() {
		return mPath;
	}

	/**
	 * 上次调用以来的最大振幅 0~32767
	 */
	public double getAmplitude() {
		// Copied to a local so that a stop on another thread between the null check and the call
		// cannot cause a NullPointerException.
		MediaRecorder recorder = mRecorder;
		if (recorder == null)
			return 0;
		try {
			return recorder.getMaxAmplitude();
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
