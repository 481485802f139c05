/*
 * Base for broadcast message rows. getInstance picks a subclass by message type and then inflates
 * one of three root layouts: the material common layout, the history line layout, or a send or
 * receive template chosen by whether the message id equals SYSTEM. The init paths look up the
 * shared views (timestamp, message container, state text) and then call onInitViews so the
 * subclass can add its content. fillContent must be called afterwards: it shows the timestamp,
 * calls onFillMessage and, for non-material types, the avatar. It relies on fields that only the
 * init paths set.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.BroadcastMessage;
import com.ng.mp.laoa.model.FansModel;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.ui.message.ChatActivity;
import com.ng.mp.laoa.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class BroadcastMessageItem {
    protected BroadcastMessage mMsg;
    protected Context mContext;
    protected LayoutInflater mInflater;

    protected RelativeLayout mLayoutContainer;
    private RelativeLayout mLayoutTimeStampContainer;
    private TextView mHtvTimeStampTime;
    protected FansModel chatter;
    /**
     * Drawable for the bubble. init sets it before initViews applies it to the message container.
     */
    protected int mBackground;

    protected LinearLayout mLayoutMessageContainer;
    private ImageView mIvPhotoView;
    private LinearLayout mLayoutRightContainer;

    /**
     * Root of the inflated layout. It stays null until one of the init paths runs.
     */
    protected View mRootView;

    protected TextView mTxtMessageState;

    /**
     * The constructor inflates nothing. Items are meant to be made through getInstance, which runs
     * the matching init path.
     */
    public BroadcastMessageItem(BroadcastMessage msg, Context context) {
        mMsg = msg;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Type 1 and any unknown type get a text item, -1005 the history line item. Type 9 gets the
     * material layout, -1005 only the history line layout, and the rest the send or receive template.
     */
    public static BroadcastMessageItem getInstance(BroadcastMessage msg, Context context) {
        BroadcastMessageItem messageItem;
        switch (msg.getType()) {
            case BroadcastMessage.TEXT:
                messageItem = new BroadcastTextMessageItem(msg, context);
                break;
            case BroadcastMessage.IMAGE:
                messageItem = new BroadcastImageMessageItem(msg, context);
                break;
            case BroadcastMessage.VOICE:
                messageItem = new BroadcastVoiceMessageItem(msg, context);
                break;
            case BroadcastMessage.TEXTANDIMAGE:
                messageItem = new BroadcastMaterialMessageItem(msg, context);
                break;
            case BroadcastMessage.HISTORY_LINE:
                messageItem = new BroadcastHistoryLineMessageItem(msg, context);
                break;
            default:
                messageItem = new BroadcastTextMessageItem(msg, context);
                break;
        }

        // A second check on the type picks the root layout. History lines never reach onInitViews.
        if (msg.getType() == BroadcastMessage.TEXTANDIMAGE) {
            messageItem.initTextAndImage();
        } else if (msg.getType() == BroadcastMessage.HISTORY_LINE) {
            messageItem.initHistoryLine();
        } else {
            messageItem.init();
        }
        return messageItem;
    }

    private void initTextAndImage() {
        // This layout has no avatar or side containers, so mLayoutRightContainer and mIvPhotoView
        // stay null for material items.
        mRootView = mInflater.inflate(R.layout.message_material_common, null);
        if (mRootView != null) {
            mLayoutTimeStampContainer = (RelativeLayout) mRootView.findViewById(R.id.message_layout_timecontainer);
            mHtvTimeStampTime = (TextView) mRootView.findViewById(R.id.message_timestamp_htv_time);
            mLayoutMessageContainer = (LinearLayout) mRootView.findViewById(R.id.message_layout_messagecontainer);
            mTxtMessageState = (TextView) mRootView.findViewById(R.id.txt_message_state);
            // The state line is hidden for SYSTEM or for a non-positive id. When send_stat is
            // null, it keeps the visibility set in the layout, unlike in initViews, which hides
            // it. For example, a total of 10 and 8 successes shows both numbers in the bracketed
            // text.
            if (mMsg.getType() == BroadcastMessage.SYSTEM || mMsg.getId() <= 0) {
                mTxtMessageState.setVisibility(View.GONE);
            } else {
                if (mMsg.getSend_stat() != null) {
                    mTxtMessageState.setVisibility(View.VISIBLE);
                    mTxtMessageState.setText("(发送人数：" + mMsg.getSend_stat().getTotal() + " 成功：" + mMsg.getSend_stat().getSucc() + ")");
                }
            }
            onInitViews();
        }
    }

    private void initHistoryLine() {
        // Only the layout is inflated. No fields are looked up, which is why fillContent returns
        // early for this type.
        mRootView = mInflater.inflate(R.layout.message_history_line, null);
    }

    private void init() {
        // Received versus sent is decided by the message id equalling SYSTEM, not by the type.
        boolean isReceveMsg = mMsg.getId() == BroadcastMessage.SYSTEM;
        if (isReceveMsg) {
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

    protected void initViews(View view) {
        mLayoutTimeStampContainer = (RelativeLayout) view.findViewById(R.id.message_layout_timecontainer);
        mHtvTimeStampTime = (TextView) view.findViewById(R.id.message_timestamp_htv_time);
        mLayoutMessageContainer = (LinearLayout) view.findViewById(R.id.message_layout_messagecontainer);
        // Uses the mBackground set in init, so initViews must run after it is assigned.
        mLayoutMessageContainer.setBackgroundResource(mBackground);
        mLayoutContainer = (RelativeLayout) view.findViewById(R.id.message_layout_leftcontainer);
        mLayoutRightContainer = (LinearLayout) view.findViewById(R.id.message_layout_rightcontainer);
        mIvPhotoView = (ImageView) view.findViewById(R.id.message_iv_userphoto);

        mTxtMessageState = (TextView) view.findViewById(R.id.txt_message_state);
        // Unlike initTextAndImage, a missing send_stat also hides the state line here.
        if (mMsg.getType() == BroadcastMessage.SYSTEM || mMsg.getId() <= 0 || mMsg.getSend_stat() == null) {
            mTxtMessageState.setVisibility(View.GONE);
        } else {
            mTxtMessageState.setVisibility(View.VISIBLE);
            mTxtMessageState.setText("(发送人数：" + mMsg.getSend_stat().getTotal() + " 成功：" + mMsg.getSend_stat().getSucc() + ")");
        }

        // Called last, so subclasses can add their views to a container that is already looked up
        // and styled.
        onInitViews();
    }

    protected abstract void onInitViews();

    public void fillContent(int type) {
        // History line items have no timestamp, message or avatar fields, so filling must stop
        // here.
        if (type == BroadcastMessage.HISTORY_LINE) {
            return;
        }

        fillTimeStamp();
        fillMessage();
        // The material layout does not set the avatar fields, so fillPhotoView would fail on them.
        if (type != BroadcastMessage.TEXTANDIMAGE) {
            fillPhotoView();
        }
    }

    protected void fillMessage() {
        onFillMessage();
    }

    protected abstract void onFillMessage();

    protected void fillTimeStamp() {
        mLayoutTimeStampContainer.setVisibility(View.VISIBLE);
        // Seconds to milliseconds, e.g. 1400000000 becomes 1400000000000. At zero, the container is
        // still shown with the layout's default text.
        long time = mMsg.getDate_time() * 1000L;
        if (time != 0) {
            mHtvTimeStampTime.setText(DateUtils.formatDate(mContext, time));
        }
    }

    protected void fillPhotoView() {
        // Sent messages show the logged-in user's avatar, and received (SYSTEM id) messages show
        // the app logo.
        boolean isReceiveMsg = mMsg.getId() == BroadcastMessage.SYSTEM;
        mLayoutRightContainer.setVisibility(View.VISIBLE);
        if (!isReceiveMsg) {
            UserDetail userDetail = MPApplication.getInstance().getUserDetail();
            // Without a user detail, the avatar view keeps whatever the layout shows.
            if (userDetail != null) {
                ImageLoader.getInstance().displayImage(userDetail.getUheadUrl(), mIvPhotoView, Config.options2, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (view != null) {
                            if (loadedImage != null) {
                                // The view behind message_iv_userphoto is cast to CircleImageView,
                                // so the layout must declare it as one.
                                CircleImageView circleImageView = (CircleImageView) view;
                                circleImageView.setImageBitmap(loadedImage);
                            }
                        }
                    }
                });
            }
        } else {
            mIvPhotoView.setImageResource(R.drawable.ic_logo);
        }
    }

    /**
     * The context is cast to ChatActivity, so this works only when the item lives in that
     * activity.
     */
    protected void refreshAdapter() {
        ((ChatActivity) mContext).refreshAdapter();
    }

    public View getRootView() {
        return mRootView;
    }
}
