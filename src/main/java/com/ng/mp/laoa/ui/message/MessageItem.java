/*
 * Builds the chat-row view for one message. getInstance picks a subclass by message type and then
 * builds that subclass's layout: a bare View for type 0, a shared material layout for
 * TEXTANDIMAGE, or otherwise a receive or send template. Each layout path fetches the common
 * sub-views and then calls the subclass hook onInitViews. fillContent later fills in the
 * timestamp, the message body through onFillMessage, and the avatar. It relies on the fields set
 * during getInstance, so getInstance must run first.
 */
package com.ng.mp.laoa.ui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.FansModel;
import com.ng.mp.laoa.model.MPMessage;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.net.api.APIStream;
import com.ng.mp.laoa.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class MessageItem {

	protected MPMessage mMsg;

	protected Context mContext;

	protected LayoutInflater mInflater;

	/**
	 * The conversation partner; messages whose fake id matches this user's fake id are treated as
	 * received.
	 */
	protected FansModel chatter;

	protected View mRootView;

	/**
	 * Which area is to left of item ,include ImageView,nick and Text_type
	 * message
	 */
	protected RelativeLayout mLayoutContainer;

	/**
	 * TimeStamp Layout.include timeStamp_htv
	 */
	private RelativeLayout mLayoutTimeStampContainer;

	/**
	 * TimeStamp TextView
	 */
	private TextView mHtvTimeStampTime;

	/**
	 * Which area is to right of item,include special message display.Such as
	 * TextView and ImageView
	 */
	protected LinearLayout mLayoutMessageContainer;

	/**
	 * Drawable resource id chosen in init and applied in initViews; the material path never sets
	 * it, so it stays 0 there.
	 */
	protected int mBackground;

	/**
	 * User photo
	 */
	private CircleImageView mIvPhotoView;

	/**
	 * Right container of layout include item
	 */
	private LinearLayout mLayoutRightContainer;

	/**
	 * 消息状态
	 */
	private TextView mTxtMessageState;

	public MessageItem(MPMessage msg, Context ctx, FansModel user) {
		mMsg = msg;
		chatter = user;
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Get MessengerItem generate by Message and Context
	 * 
	 * @param msg
	 * @param ctx
	 * @param user
	 * @param parent
	 * @return
	 */
	public static MessageItem getInstance(MPMessage msg, Context ctx, FansModel user, ViewGroup parent) {
		MessageItem ret = null;
		// Any unrecognised type, including 0, falls through to a TextMessageItem.
		switch (msg.getType()) {

		case MPMessage.TEXT:
			ret = new TextMessageItem(msg, ctx, user);
			break;
		case MPMessage.IMAGE:
			ret = new ImageMessageItem(msg, ctx, user);
			break;
		case MPMessage.VOICE:
			ret = new VoiceMessageItem(msg, ctx, user);
			break;
		case MPMessage.TEXTANDIMAGE:
			ret = new MaterialMessageItem(msg, ctx, user);
			break;
		default:
			ret = new TextMessageItem(msg, ctx, user);
			break;
		}

		// Type 0 only gets an empty View, so onInitViews never runs and every sub-view field stays
		// null.
		if (msg.getType() == 0) {
			ret.initNullMessage();
		} else if (msg.getType() == MPMessage.TEXTANDIMAGE) {
			ret.initTextAndImage(parent);
		} else {
			// Passes true when the id is -1000 or the sender's fake id equals the chatter's; for
			// example, a message sent by the partner gets the receiver template and
			// bg_message_box_receive.
			ret.init(msg.getId() == -1000 || msg.getFakeid().equals(user.getFake_id()), parent);
		}

		return ret;
	}

	protected abstract void onInitViews();

	private void initNullMessage() {
		mRootView = new View(mContext);
	}

	private void initTextAndImage(ViewGroup parent) {
		// Inflated with a null root, so the parent argument plays no part in building this view.
		mRootView = mInflater.inflate(R.layout.message_material_common, null);
		if (mRootView != null) {
			mLayoutTimeStampContainer = (RelativeLayout) mRootView.findViewById(R.id.message_layout_timecontainer);

			mHtvTimeStampTime = (TextView) mRootView.findViewById(R.id.message_timestamp_htv_time);

			mLayoutMessageContainer = (LinearLayout) mRootView.findViewById(R.id.message_layout_messagecontainer);

			mTxtMessageState = (TextView) mRootView.findViewById(R.id.txt_message_state);

			// This path does not look up the left or right container or the photo view, which is
			// why fillContent skips fillPhotoView for TEXTANDIMAGE.
			onInitViews();
		}
	}

	private void init(boolean isComMsg, ViewGroup parent) {

		if (isComMsg) {
			mRootView = mInflater.inflate(R.layout.message_group_receiver_template, null);
			mBackground = R.drawable.bg_message_box_receive;
		} else {
			mRootView = mInflater.inflate(R.layout.message_group_send_template, null);
			mBackground = R.drawable.bg_message_box_send;
		}

		if (mRootView != null) {
			initViews(mRootView);
		}
	}

	protected void initViews(View root) {
		
		mLayoutTimeStampContainer = (RelativeLayout) root.findViewById(R.id.message_layout_timecontainer);

		mHtvTimeStampTime = (TextView) root.findViewById(R.id.message_timestamp_htv_time);

		mTxtMessageState = (TextView) root.findViewById(R.id.txt_message_state);

		mLayoutMessageContainer = (LinearLayout) root.findViewById(R.id.message_layout_messagecontainer);

		// The background is set before the subclass hook runs, so subclasses add their content
		// into an already-styled bubble.
		mLayoutMessageContainer.setBackgroundResource(mBackground);
		mLayoutContainer = (RelativeLayout) root.findViewById(R.id.message_layout_leftcontainer);
		mLayoutRightContainer = (LinearLayout) root.findViewById(R.id.message_layout_rightcontainer);

		mIvPhotoView = (CircleImageView) root.findViewById(R.id.message_iv_userphoto);
		// Runs last, after every common field is assigned, so subclasses may use
		// mLayoutMessageContainer and the other fields.
		onInitViews();
	}

	public void fillContent(int type) {
		// Type 0 does nothing here, which matches initNullMessage leaving all sub-views null.
		if (type != 0) {
			fillTimeStamp();
			fillMessage();
			if (type != MPMessage.TEXTANDIMAGE)
				fillPhotoView();
		}
	}

	protected abstract void onFillMessage();

	protected void fillMessage() {
		onFillMessage();
	}

	protected void fillTimeStamp() {
		mLayoutTimeStampContainer.setVisibility(View.VISIBLE);

		/** Time stamp time */
		long Time = Long.valueOf(mMsg.getDataTime()) * 1000;
		if (Time != 0)
			mHtvTimeStampTime.setText(DateUtils.formatDate(mContext, Time));

		// Messages from the partner or with id -1000 hide the state label; own messages show
		// "failed", "sending", or "sent" for any other state.
		if (mMsg.getFakeid().equals(chatter.getFake_id()) || mMsg.getId() == -1000) {
			mTxtMessageState.setVisibility(View.GONE);
		} else {
			mTxtMessageState.setVisibility(View.VISIBLE);
			if (mMsg.getMessageState() == MPMessage.MESSAGE_SEND_FAILED) {
				mTxtMessageState.setText("发送失败");
			} else if (mMsg.getMessageState() == MPMessage.MESSAGE_SENDING) {
				mTxtMessageState.setText("正在发送");
			} else {
				mTxtMessageState.setText("已发送");
			}
		}
	}

	protected void fillPhotoView() {
		mLayoutRightContainer.setVisibility(View.VISIBLE);
		// For messages with the temporary fake id, the avatar comes from the stored UserDetail;
		// when that is null, nothing is loaded.
		if (mMsg.getFakeid().equals(MPMessage.TEMP_FAKEID)) {
			UserDetail userDetail = MPApplication.getInstance().getUserDetail();
			if (userDetail != null) {
				ImageLoader.getInstance().displayImage(userDetail.getUheadUrl(), mIvPhotoView, Config.options2, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// On completion the bitmap is set on the view explicitly, and only when
						// both the view and the bitmap are non-null.
						if (view != null && loadedImage != null) {
							CircleImageView imageView = ((CircleImageView) view);
							imageView.setImageBitmap(loadedImage);
						}
					}
				});
			}

		} else {
			
		// Id -1000 shows the bundled logo; any other sender's avatar URL is built from its fake
		// id.
		if (mMsg.getId() == -1000) {
			mIvPhotoView.setImageResource(R.drawable.ic_logo);
		}else{
		ImageLoader.getInstance().displayImage(APIStream.getHeadImage(mMsg.getFakeid()), mIvPhotoView, Config.options2, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (view != null && loadedImage != null) {
					CircleImageView imageView = ((CircleImageView) view);
					imageView.setImageBitmap(loadedImage);
				}
			}
		});
		}
		}
	}

	/**
	 * Refresh View
	 */
	protected void refreshAdapter() {
		((ChatActivity) mContext).refreshAdapter();
	}

	/**
	 * Null if inflation returned null, and an empty View for type 0.
	 */
	public View getRootView() {
		return mRootView;
	}
}
