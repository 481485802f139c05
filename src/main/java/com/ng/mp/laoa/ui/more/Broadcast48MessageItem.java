/*
 * Builds the view for one entry in a broadcast message list. getInstance picks a subclass by
 * message type, then runs one of three setup paths: a bare history-line layout, a material layout
 * without avatar, or a send/receive template whose shared views initViews looks up. Subclasses add
 * their own content in onInitViews and fill it in onFillMessage. fillContent then sets the
 * timestamp, message and avatar, skipping the steps whose views the chosen setup never looked up,
 * and callers take the finished view from getRootView.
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
import com.ng.mp.laoa.model.Broadcast48Message;
import com.ng.mp.laoa.model.FansModel;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.ui.message.ChatActivity;
import com.ng.mp.laoa.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class Broadcast48MessageItem {

    protected Broadcast48Message mMsg;

    private TextView mHtvTimeStampTime;

    private RelativeLayout mLayoutTimeStampContainer;

    protected LinearLayout mLayoutMessageContainer;

    protected RelativeLayout mLayoutContainer;

    private LinearLayout mLayoutRightContainer;

    private ImageView mIvPhotoView;

    protected TextView mTxtMessageState;

    protected LayoutInflater mInflater;

    protected View mRootView;

    protected FansModel chatter;

    protected Context mContext;

    /**
     * Bubble background chosen in init by whether the id equals SYSTEM; initViews applies it, so
     * it must be set before initViews runs.
     */
    protected int mBackground;

    public Broadcast48MessageItem(Broadcast48Message msg, Context context) {
        this.mMsg = msg;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Type 2 is an image, 3 voice, 10 material, -1005 the history line; 1 and any unknown type
     * become a text item.
     */
    public static Broadcast48MessageItem getInstance(Broadcast48Message msg, Context context) {
        Broadcast48MessageItem messageItem = null;
        switch (msg.getType()) {
            case Broadcast48Message.HISTORY_LINE:
                messageItem = new Broadcast48HistoryLineMessageItem(msg, context);
                break;
            // The default label sits before TEXT with no break, so an unknown type falls through
            // and builds a text item.
            default:
            case Broadcast48Message.TEXT:
                messageItem = new Broadcast48TextMessageItem(msg, context);
                break;
            case Broadcast48Message.IMAGE:
                messageItem = new Broadcast48ImageMessageItem(msg, context);
                break;
            // 语音消息
            case Broadcast48Message.VOICE:
                messageItem = new Broadcast48VoiceMessageItem(msg, context);
                break;
            case Broadcast48Message.TEXTANDIMAGE:
                messageItem = new Broadcast48MaterialMessageItem(msg, context);
                break;
        }
        // The setup path must match the subclass: material items skip initViews, so their avatar
        // containers stay null, and history lines only inflate a layout and never reach
        // onInitViews.
        if (msg.getType() == Broadcast48Message.TEXTANDIMAGE) {

            messageItem.initTextAndImage();
        } else if (msg.getType() == Broadcast48Message.HISTORY_LINE) {
            messageItem.initHistoryLine();
        } else {
            messageItem.init();
        }
        return messageItem;
    }


    /**
     * 考虑到有文本和图片的组合控件类型
     */
    private void initTextAndImage() {
        mRootView = mInflater.inflate(R.layout.message_material_common, null);
        if (mRootView != null) {
            mLayoutTimeStampContainer = (RelativeLayout) mRootView.findViewById(R.id.message_layout_timecontainer);
            mHtvTimeStampTime = (TextView) mRootView.findViewById(R.id.message_timestamp_htv_time);
            mLayoutMessageContainer = (LinearLayout) mRootView.findViewById(R.id.message_layout_messagecontainer);
            mTxtMessageState = (TextView) mRootView.findViewById(R.id.txt_message_state);
            // The state label shows only for stored messages (id above 0) whose type is not
            // SYSTEM; when getEndTime() equals 1000 it shows the submitted text, otherwise the
            // delivered count from getSuccess(), so a success of 25 gives (送达人数：25).
            if (mMsg.getType() != Broadcast48Message.SYSTEM && mMsg.getId() > 0) {
                mTxtMessageState.setVisibility(View.VISIBLE);
                if (mMsg.getEndTime() == 1000) {
                    mTxtMessageState.setText("(已提交)");
                } else {
                    mTxtMessageState.setText("(送达人数：" + mMsg.getSuccess() + ")");
                }
            } else {
                mTxtMessageState.setVisibility(View.GONE);
            }
            // Only onInitViews runs here, not initViews, so the bubble background, the photo view
            // and the right container are never set for material items.
            onInitViews();
        }
    }

    /**
     * 初始化历史消息
     */
    private void initHistoryLine() {
        // Nothing inside the layout is looked up, so fillContent has to skip every fill step for
        // HISTORY_LINE.
        mRootView = mInflater.inflate(R.layout.message_history_line, null);
    }

    private void init() {
        // Direction comes from comparing the id, not the type, with SYSTEM: a match uses the
        // receiver template and bubble, anything else the sender ones.
        boolean isReceiveMsg = mMsg.getId() == Broadcast48Message.SYSTEM;
        if (isReceiveMsg) {
            mRootView = mInflater.inflate(R.layout.message_group_receiver_template, null);
            mBackground = R.drawable.bg_message_box_receive;
        } else {
            mRootView = mInflater.inflate(R.layout.message_group_send_template, null);
            mBackground = R.drawable.bg_message_box_send;
        }
        mTxtMessageState = (TextView) mRootView.findViewById(R.id.txt_message_state);
        int type = mMsg.getType();
        if (type != Broadcast48Message.SYSTEM && mMsg.getId() > 0) {
            mTxtMessageState.setVisibility(View.VISIBLE);
            if (mMsg.getEndTime() == 1000) {
                mTxtMessageState.setText("(已提交)");
            } else {
                mTxtMessageState.setText("(送达人数：" + mMsg.getSuccess() + ")");
            }
        } else {
            mTxtMessageState.setVisibility(View.GONE);
        }
        if (mRootView != null) {
            initViews(mRootView);
        }
    }

    /**
     * Looks up the shared template views and applies the background chosen in init; an override
     * that does not call this leaves those fields null for the fill steps.
     */
    protected void initViews(View view) {
        mLayoutTimeStampContainer = (RelativeLayout) view.findViewById(R.id.message_layout_timecontainer);
        mHtvTimeStampTime = (TextView) view.findViewById(R.id.message_timestamp_htv_time);
        mLayoutMessageContainer = (LinearLayout) view.findViewById(R.id.message_layout_messagecontainer);
        mLayoutMessageContainer.setBackgroundResource(mBackground);

        mLayoutContainer = (RelativeLayout) view.findViewById(R.id.message_layout_leftcontainer);
        mLayoutRightContainer = (LinearLayout) view.findViewById(R.id.message_layout_rightcontainer);
        mIvPhotoView = (ImageView) view.findViewById(R.id.message_iv_userphoto);
        mTxtMessageState = (TextView) view.findViewById(R.id.txt_message_state);

        // Runs last so the subclass can add its content into mLayoutMessageContainer, which is
        // already found here.
        onInitViews();
    }

    /**
     * type should be the message's own type, since it decides which views exist: HISTORY_LINE
     * fills nothing and TEXTANDIMAGE skips the avatar because neither setup looked up those views.
     */
    public void fillContent(int type) {
        if (type != Broadcast48Message.HISTORY_LINE) {
            fillTimeStamp();
            fillMessage();
            if (type != Broadcast48Message.TEXTANDIMAGE) {
                fillPhotoView();
            }
        }
    }

    protected void fillMessage() {
        onFillMessage();
    }

    protected void fillTimeStamp() {
        mLayoutTimeStampContainer.setVisibility(View.VISIBLE);
        long time = mMsg.getStartTime();
        // A start time of 0 leaves the timestamp text as the layout sets it, though the container
        // is still made visible.
        if (time != 0) {
            mHtvTimeStampTime.setText(DateUtils.formatDate(mContext, time));
        }
    }

    protected void fillPhotoView() {
        // Same id test as init, so the avatar matches the inflated template: the receiver side
        // gets the app logo, the sender side the current user's head image.
        boolean isReceiveMsg = mMsg.getId() == Broadcast48Message.SYSTEM;
        mLayoutRightContainer.setVisibility(View.VISIBLE);

        if (!isReceiveMsg) {
            UserDetail userDetail = MPApplication.getInstance().getUserDetail();
            // With no user detail the photo view keeps whatever image the layout gives it.
            if (userDetail != null) {
                ImageLoader.getInstance().displayImage(userDetail.getUheadUrl(), mIvPhotoView, Config.options2, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The cast requires the sender template's photo view to be a
                        // CircleImageView; the loaded bitmap is set on it once more after loading.
                        if (view != null && loadedImage != null) {
                            CircleImageView circleImageView = (CircleImageView) view;
                            circleImageView.setImageBitmap(loadedImage);
                        }
                    }
                });
            }
        } else {
            mIvPhotoView.setImageResource(R.drawable.ic_logo);
        }
    }

    protected abstract void onInitViews();

    protected abstract void onFillMessage();

    /**
     * Requires the item to have been created with a ChatActivity context; any other Context fails
     * the cast.
     */
    protected void refreshAdapter() {
        ((ChatActivity) mContext).refreshAdapter();
    }

    /**
     * Stays null until getInstance has run one of the setup paths.
     */
    public View getRootView() {
        return mRootView;
    }

}
