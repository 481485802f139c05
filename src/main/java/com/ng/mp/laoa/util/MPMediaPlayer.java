/*
 * Keeps at most one MediaPlayer for voice playback. play releases any current player and builds a
 * new one, and every end path (natural completion, error, explicit stop, or replacement by a new
 * play) goes through stop, which releases the player and notifies all listeners. Listeners are
 * held weakly and deduplicated, so list rows can register again each time they are rebuilt.
 */
package com.ng.mp.laoa.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 全局唯一的语音播放器。播放结束、被停止或被新的播放打断时通知所有监听者。
 * 监听者以弱引用保存,列表项每次重建时重复注册不会造成泄漏。
 */
public class MPMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "MPMediaPlayer";
	private static MPMediaPlayer instance = null;
	private MediaPlayer mPlayer = null;
	private final List<WeakReference<OnCompletionListene>> mListeners = new ArrayList<WeakReference<OnCompletionListene>>();

	private MPMediaPlayer() {
	}

	public static synchronized MPMediaPlayer getInstance() {
		if (instance == null)
			instance = new MPMediaPlayer();
		return instance;
	}

	public void addListener(OnCompletionListene listener) {
		// One pass drops listeners already garbage-collected and returns early if this exact
		// object is registered, so duplicates do not build up.
		Iterator<WeakReference<OnCompletionListene>> it = mListeners.iterator();
		while (it.hasNext()) {
			OnCompletionListene l = it.next().get();
			if (l == null) {
				it.remove();
			} else if (l == listener) {
				return;
			}
		}
		mListeners.add(new WeakReference<OnCompletionListene>(listener));
	}

	/**
	 * 播放本地音频文件,正在播放的先停止
	 */
	public void play(String path) {
		// Stopping first also notifies listeners, so a row showing the old clip resets before the
		// new one starts.
		stop();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(path);
			// prepare is synchronous and blocks the calling thread until the local file is ready
			// to play.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "play " + path, e);
			stop();
		}
	}

	public void stop() {
		if (mPlayer == null)
			return;
		try {
			mPlayer.stop();
		} catch (IllegalStateException e) {
			// 未准备好时stop会抛出,释放即可
		}
		mPlayer.release();
		mPlayer = null;
		notifyCompletion();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Callbacks from a player that has already been replaced are ignored, so they cannot stop
		// the newer one.
		if (mp == mPlayer)
			stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "error " + what + "," + extra);
		if (mp == mPlayer)
			stop();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void notifyCompletion() {
		// Iterates over a copy, so a listener may register another listener during onCompletion
		// without a ConcurrentModificationException.
		for (WeakReference<OnCompletionListene> ref : new ArrayList<WeakReference<OnCompletionListene>>(mListeners)) {
			OnCompletionListene l = ref.get();
			if (l != null)
				l.onCompletion();
		}
	}

	public interface OnCompletionListene {
		public void onCompletion();
	}
}
