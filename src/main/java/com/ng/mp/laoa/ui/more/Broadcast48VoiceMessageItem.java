/*
 * Shows a voice message as a grey duration label whose padding grows with clip length, and plays
 * it on click. onFillMessage makes the audio playable from a cache file named by the MD5 of the
 * id, from the local recording for a PRE_SEND_VOICE id, or by downloading it into that cache. The
 * state field gates onClick, which starts a frame animation and hands the file to the shared
 * MPMediaPlayer, whose completion callback stops the animation.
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
import com.ng.mp.laoa.model.Broadcast48Message;
import com.ng.mp.laoa.net.HttpBinaryDataHandler;
import com.ng.mp.laoa.net.api.APIStream;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.util.MPMediaPlayer;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;

public class Broadcast48VoiceMessageItem extends Broadcast48MessageItem implements View.OnLongClickListener, View.OnClickListener, MPMediaPlayer.OnCompletionListene {
	private static final int PLAYING = 0;
	private static final int LOADING = 1;
	private static final int CANPLAY = 2;
	private static final int CANT_PLAY = 3;
	/**
	 * Starts as LOADING so clicks are ignored until onFillMessage or its download callback marks
	 * the audio CANPLAY; nothing here resets CANT_PLAY.
	 */
	private int state = LOADING;
	private TextView mEtvContent;
	private ImageView mImgVoice;
	private AnimationDrawable mAnimation;
	private Handler mHandler = new Handler();
	/**
	 * Turns the message id into the cache file name; onFillMessage and onClick must generate the
	 * same name for playback to find the saved file.
	 */
	private FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
	
	public Broadcast48VoiceMessageItem(Broadcast48Message msg, Context context) {
		super(msg, context);
	}

	@Override
	protected void onInitViews() {
		View view = mInflater.inflate(R.layout.message_voice_send, null);
		mLayoutMessageContainer.addView(view);
		mEtvContent = (TextView) view.findViewById(R.id.txt_black);
		mImgVoice = (ImageView) view.findViewById(R.id.message_etv_msgtext);
		// Milliseconds rounded half up to seconds: 2499 gives 2, 2500 gives 3.
		int len = mMsg.getPlay_length() / 1000;
		if (mMsg.getPlay_length() % 1000 >= 500) {
			++len;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("  ");
		// One full-width space per second, capped at 10, widens the bubble for longer clips: 13
		// seconds prints 13" followed by two spaces and ten full-width spaces.
		for (int i = 0; i < ((len > 10) ? 10 : len); i++) {
			sb.append("　");
		}
		mEtvContent.setText(len + "\"" + sb.toString());
		mEtvContent.setTextColor(Color.rgb(170, 170, 170));
		mEtvContent.setEnabled(false);
		// Listeners sit on the whole bubble, so a tap anywhere in it plays the clip.
		mLayoutMessageContainer.setOnLongClickListener(this);
		mLayoutMessageContainer.setOnClickListener(this);
	}

	@Override
	protected void onFillMessage() {
		// Registers this item with the shared player so onCompletion reaches it.
		MPMediaPlayer.getInstance().addListener(this);
		final String fileName = fileNameGenerator.generate(mMsg.getId() + "");
		if (FileUtils.getInstance(mContext).isExists(fileName)) {
			state = CANPLAY;
		} else if (mMsg.getId() == Broadcast48Message.PRE_SEND_VOICE) {
			//可能是自己录制的
			File file = new File(mMsg.getParam());
			// If the local recording is missing, state stays LOADING and clicks do nothing.
			if(file.exists()) {
				state = CANPLAY;
			}
		} else {
			// The download is asynchronous and state changes only in these callbacks, so a click
			// before they fire is ignored; a failed save or request sets CANT_PLAY.
			APIStream.getData(mMsg.getParam(), new HttpBinaryDataHandler(mContext) {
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
		// Does not consume the long press.
		return false;
	}

	@Override
	public void onClick(View v) {
		// PLAYING is accepted too, so a second tap replaces the animation and asks the player to
		// play again.
		if (state == CANPLAY || state == PLAYING) {
			mAnimation = new AnimationDrawable();
			// Left frames for downloaded messages, right frames for the user's own PRE_SEND_VOICE
			// recording; each frame lasts 300 ms and loops until onCompletion stops it.
			if(mMsg.getId() != Broadcast48Message.PRE_SEND_VOICE) {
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

			// Posted so the animation starts after it has been set on the image view.
			mHandler.post(new Runnable() {
				public void run() {
					mAnimation.start();
				}
			});
			if (mMsg.getId() == Broadcast48Message.PRE_SEND_VOICE) {
				
				MPMediaPlayer.getInstance().play(mMsg.getParam());
			} else {
				MPMediaPlayer.getInstance().play(FileUtils.getInstance(mContext).getFilePath(fileNameGenerator.generate(mMsg.getId() + "")));
			}
			state = PLAYING;
		}
	}

	private Drawable getDrawable(int resId) {
		return mContext.getResources().getDrawable(resId);
	}

	@Override
	public void onCompletion() {
		// Every registered item is told when playback ends; only one with a running animation
		// stops it and restores the still icon for its side.
		if (mAnimation != null && mAnimation.isRunning()) {
			mAnimation.stop();
			if (mMsg.getId() != Broadcast48Message.PRE_SEND_VOICE) {
				mImgVoice.setImageResource(R.drawable.sender_voice_node_playing_r);
			} else {
				mImgVoice.setImageResource(R.drawable.sender_voice_node_playing);
			}
		}
	}
}
