/*
 * Shows a voice broadcast message as a bubble whose width grows with the clip length. It makes
 * sure the audio is on local storage and plays it through the shared MPMediaPlayer when tapped.
 * onInitViews builds the bubble, and onFillMessage sets the playback state from a cached file, a
 * local outgoing recording or a download. onClick plays only once that state allows it, and
 * onCompletion comes back from the player to stop the wave animation and restore a still icon.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.model.BroadcastMessage;
import com.ng.mp.laoa.net.HttpBinaryDataHandler;
import com.ng.mp.laoa.net.api.APIStream;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.util.MPMediaPlayer;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;

public class BroadcastVoiceMessageItem extends BroadcastMessageItem implements View.OnLongClickListener,
		View.OnClickListener, MPMediaPlayer.OnCompletionListene {

	private static final int PLAYING = 0;
	private static final int LOADING = 1;
	private static final int CANPLAY = 2;
	private static final int CANT_PLAY = 3;
	/**
	 * Starts as LOADING. Only CANPLAY or PLAYING let a tap start playback, so an item whose
	 * download failed (CANT_PLAY) or whose local recording is missing stays silent.
	 */
	private int state = LOADING;

	private FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
	private TextView mEtvContent;
	private ImageView mImgVoice;

	private AnimationDrawable mAnimation;
	private Handler mHandler = new Handler();

	public BroadcastVoiceMessageItem(BroadcastMessage msg, Context context) {
		super(msg, context);
	}

	@Override
	protected void onInitViews() {
		View view = mInflater.inflate(R.layout.message_voice_send, null);
		mLayoutMessageContainer.addView(view);
		
		mEtvContent = (TextView) view.findViewById(R.id.txt_black);
		mImgVoice = (ImageView) view.findViewById(R.id.message_etv_msgtext);

		// Rounds the length in milliseconds up to whole seconds: 2500 ms gives 2 + 1 = 3, while
		// 3000 ms gives exactly 3.
		int len = mMsg.getPlay_length() / 1000 + (mMsg.getPlay_length() % 1000 == 0 ? 0 : 1);
		StringBuffer sb = new StringBuffer();
		sb.append("  ");

		// Pads with one full-width space per second, capped at 10, so longer clips get wider
		// bubbles up to a limit.
		for (int i = 0; i < (len > 10 ? 10 : len); i++) {
			sb.append("\u3000");
		}
		// The label shows whole seconds rounded down, so 2500 ms reads 2" followed by the two
		// plain spaces and three full-width spaces.
		mEtvContent.setText(((mMsg.getPlay_length()) / 1000) + "\"" + sb.toString());

		mEtvContent.setTextColor(Color.rgb(170, 170, 170));
		mEtvContent.setEnabled(false);
		mLayoutMessageContainer.setOnLongClickListener(this);
		mLayoutMessageContainer.setOnClickListener(this);
	}

	@Override
	protected void onFillMessage() {
		// The player is a singleton that calls back every registered item when playback completes;
		// onCompletion picks out its own item by checking for a running animation.
		MPMediaPlayer.getInstance().addListener(this);
		// The cache name is the MD5-based name of the message id, the same name onClick rebuilds
		// to find the file.
		final String fileName = fileNameGenerator.generate(mMsg.getId() + "");

		if (FileUtils.getInstance(mContext).isExists(fileName)) {
			state = CANPLAY;
		} else if (mMsg.getId() == BroadcastMessage.PRE_SEND_VOICE) {
			// 发送的语音
			File file = new File(mMsg.getContent());
			if (file.exists()) {
				state = CANPLAY;
			}
		} else {
			// Downloaded bytes are saved under that cache name; a save error or a failed request
			// marks the item as unplayable.
			APIStream.getVoice(mMsg.getId() + "", "mass", new HttpBinaryDataHandler(mContext) {

				@Override
				public void recvData(byte[] data, Object backCode) {
					try {
						FileUtils.getInstance(mContext).saveBytes(data, fileName);
						state = CANPLAY;
					} catch (IOException e) {
						e.printStackTrace();
						state = CANT_PLAY;
					}
				}

				@Override
				public void onFailure(String content, Throwable error) {
					state = CANT_PLAY;
				}
			});
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void onClick(View v) {

		if (state == CANPLAY || state == PLAYING) {

			// Builds a fresh looping animation on each tap. Outgoing recordings (PRE_SEND_VOICE)
			// get the right-side frames and others the left-side ones, 300 ms per frame.
			mAnimation = new AnimationDrawable();

			if (mMsg.getId() != BroadcastMessage.PRE_SEND_VOICE) {
				mAnimation.addFrame(getDrawable(R.drawable.skin_aio_ptt_action_l_1), 300);
				mAnimation.addFrame(getDrawable(R.drawable.skin_aio_ptt_action_l_2), 300);
				mAnimation.addFrame(getDrawable(R.drawable.skin_aio_ptt_action_l_3), 300);
			} else {
				mAnimation.addFrame(getDrawable(R.drawable.skin_aio_ptt_action_r_1), 300);
				mAnimation.addFrame(getDrawable(R.drawable.skin_aio_ptt_action_r_2), 300);
				mAnimation.addFrame(getDrawable(R.drawable.skin_aio_ptt_action_r_3), 300);
			}

			mAnimation.setOneShot(false);

			mImgVoice.setImageDrawable(mAnimation);

			// Posting delays the start until after the current pass, once the drawable is set on
			// the view.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mAnimation.start();
				}
			});

			// Outgoing recordings play straight from the path held in the message content; others
			// play from the cached file.
			if (mMsg.getId() == BroadcastMessage.PRE_SEND_VOICE) {
				MPMediaPlayer.getInstance().play(mMsg.getContent());
			} else {
				MPMediaPlayer.getInstance().play(
						FileUtils.getInstance(mContext).getFilePath(
								fileNameGenerator.generate(mMsg.getId() + "")));
			}

			state = PLAYING;
		}
	}

	@SuppressWarnings("deprecation")
	private Drawable getDrawable(int resId) {
		return mContext.getResources().getDrawable(resId);
	}

	@Override
	public void onCompletion() {
		// Only the item whose animation is still running reacts; it then swaps in a still icon
		// chosen by the same PRE_SEND_VOICE test.
		if (mAnimation != null && mAnimation.isRunning()) {
			mAnimation.stop();
			if (mMsg.getId() != BroadcastMessage.PRE_SEND_VOICE) {
				mImgVoice.setImageResource(R.drawable.sender_voice_node_playing_r);
			} else {
				mImgVoice.setImageResource(R.drawable.sender_voice_node_playing);
			}
		}
	}
}
