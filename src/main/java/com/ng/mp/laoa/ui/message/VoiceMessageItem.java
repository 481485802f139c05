/*
 * Voice-message row. onInitViews inflates a left or right bubble whose width grows with the clip
 * length. onFillMessage makes the audio available locally, using a cached file named by hashing
 * the message id, a download, or the local file path for temporary messages, and records the
 * result in state. onClick plays and animates only when state allows it. onCompletion, called by
 * the shared MPMediaPlayer, stops the animation and restores the static icon.
 */
package com.ng.mp.laoa.ui.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.model.FansModel;
import com.ng.mp.laoa.model.MPMessage;
import com.ng.mp.laoa.net.HttpBinaryDataHandler;
import com.ng.mp.laoa.net.api.APIStream;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.util.MPMediaPlayer;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;

public class VoiceMessageItem extends MessageItem implements View.OnLongClickListener, View.OnClickListener,
		MPMediaPlayer.OnCompletionListene {

	private static final int PLAYING = 0;

	private static final int LOADING = 1;

	private static final int CANPLAY = 2;

	private static final int CANT_PLAY = 3;

	private ImageView mImgVoice;

	/**
	 * Starts as LOADING, and clicks are ignored until state becomes CANPLAY or PLAYING.
	 */
	private int state = LOADING;

	/**
	 * True when the sender's fake id equals the chatter's; it selects the layout, the text order,
	 * and the animation frames.
	 */
	private boolean isComMsg;

	private AnimationDrawable mAnimation;

	private TextView mEtvContent;

	/**
	 * Both onFillMessage and onClick hash the id string with this generator, so they resolve the
	 * same cached file name.
	 */
	private FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

	private MPMessage msg;
	
	private Handler mHandler = new Handler();

	public VoiceMessageItem(MPMessage msg, Context ctx, FansModel user) {
		super(msg, ctx, user);
		this.msg = msg;
	}

	/**
	 * Fill voice view layout
	 */
	@Override
	protected void onInitViews() {

		isComMsg = msg.getFakeid().equals(chatter.getFake_id());
		View view = null;

		if (isComMsg) {
			view = mInflater.inflate(R.layout.message_voice, null);
		} else {
			view = mInflater.inflate(R.layout.message_voice_send, null);
		}

		mLayoutMessageContainer.addView(view);
		mEtvContent = (TextView) view.findViewById(R.id.txt_black);
		mImgVoice = (ImageView) view.findViewById(R.id.message_etv_msgtext);

		// Rounds the milliseconds up to whole seconds: 2500 gives 2 + 1 = 3, and 3000 gives
		// exactly 3.
		int length = mMsg.getPlayLength() / 1000 + (mMsg.getPlayLength() % 1000 == 0 ? 0 : 1);
		StringBuffer sb = new StringBuffer();
		sb.append("  ");
		// Adds one full-width space per second, capped at 10, so the bubble widens with duration
		// up to that limit.
		for (int i = 0; i < (length > 10 ? 10 : length); i++) {
			sb.append("　");
		}

		// The label shows truncated seconds, so 2500 ms reads 2"; received bubbles put the padding
		// before the label and sent bubbles put it after.
		if (isComMsg) {
			mEtvContent.setText(sb.toString() + mMsg.getPlayLength() / 1000 + "\"");
		} else {
			mEtvContent.setText(mMsg.getPlayLength() / 1000 + "\"" + sb.toString());
		}
		mEtvContent.setTextColor(Color.rgb(170, 170, 170));
		mEtvContent.setEnabled(false);
		mLayoutMessageContainer.setOnLongClickListener(this);
		mLayoutMessageContainer.setOnClickListener(this);
	}

	/**
	 * Fill voice message content
	 */
	@Override
	protected void onFillMessage() {
		// Registers this item with the shared player, so it receives onCompletion.
		MPMediaPlayer.getInstance().addListener(this);
		//检查本地是否已存在音频文件
		final String fileName = fileNameGenerator.generate("" + mMsg.getId());
		if (FileUtils.getInstance(mContext).isExists(fileName)) {
			state = CANPLAY;
		} else {
			if (!mMsg.getFakeid().equals(MPMessage.TEMP_FAKEID)) {
				//下载音频文件
				String source = mMsg.getFakeid().equals(chatter.getFake_id()) ? "" : "biz";
				APIStream.getVoice("" + mMsg.getId(), source, new HttpBinaryDataHandler(mContext) {
					@Override
					public void recvData(byte[] data, Object backCode) {
						// The download callbacks only update state; the view itself is not redrawn
						// here.
						try {
							FileUtils.getInstance(mContext).saveBytes(data, fileName);
							state = CANPLAY;
						} catch (IOException e) {
							e.printStackTrace();
							state = CANT_PLAY;
						}
					}
					@Override
					public void onFailure(String errMsg, Throwable exception) {
						state = CANT_PLAY;
					}
				});
			}
		}
		// This check runs after the cache lookup, so for temporary messages the local file's
		// existence alone decides CANPLAY or CANT_PLAY.
		if (mMsg.getFakeid().equals(MPMessage.TEMP_FAKEID)) {
			if (new File(mMsg.getFilePath()).exists()) {
				state = CANPLAY;
			} else {
				state = CANT_PLAY;
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// PLAYING is also accepted, so tapping again builds a fresh animation and calls play
		// again.
		if (state == CANPLAY || state == PLAYING) {
			mAnimation = new AnimationDrawable();
			if (!isComMsg) {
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
			// The animation start is posted to the handler so it runs after the drawable has been
			// attached to the ImageView.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAnimation.start();
				}
			});
			if (mMsg.getFakeid().equals(MPMessage.TEMP_FAKEID)) {
				MPMediaPlayer.getInstance().play(mMsg.getFilePath());
			} else {
				MPMediaPlayer.getInstance().play(FileUtils.getInstance(mContext).getFilePath(fileNameGenerator.generate(mMsg.getId() + "")));
			}
			state = PLAYING;
		}
	}

	private Drawable getDrawable(int id) {
		return mContext.getResources().getDrawable(id);
	}

	@Override
	public void onCompletion() {
		// Resets only while the animation is running, and then swaps in the static icon that
		// matches the bubble's direction.
		if (mAnimation != null && mAnimation.isRunning()) {
			mAnimation.stop();
			if (!isComMsg) {
				mImgVoice.setImageResource(R.drawable.sender_voice_node_playing_r);
			} else {
				mImgVoice.setImageResource(R.drawable.sender_voice_node_playing);
			}
		}
	}
}
