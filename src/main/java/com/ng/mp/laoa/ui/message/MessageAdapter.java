/*
 * Builds the message-list rows, each showing the sender's avatar, nickname, time, a preview of the
 * latest message and an unread badge. getView reuses the inflated row and finds its child views
 * through ViewHolder.get. It fills them from the MPMessage at the same index in dataList. getItem
 * instead shifts by one, so the two methods index dataList differently.
 */
package com.ng.mp.laoa.ui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.MPMessage;
import com.ng.mp.laoa.net.api.APIStream;
import com.ng.mp.laoa.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MessageAdapter extends BaseObjectAdapter<MPMessage>{
	
	public MessageAdapter(Context context, List<MPMessage> dataList) {
		super(context, dataList);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_message, parent, false);
		}
		CircleImageView ivHeadImage = ViewHolder.get(convertView, R.id.iv_headimage);
		TextView tvNickName = ViewHolder.get(convertView, R.id.tv_nickname);
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_time);
		TextView tvLatestMessage = ViewHolder.get(convertView, R.id.tv_latest_message);
		ImageView img_badge_cache = ViewHolder.get(convertView, R.id.img_badge_cache);

		MPMessage message = dataList.get(position);
		
		String fakeid, nikeName;
		// A non-empty current fakeid takes priority and pairs with getCurrentNiceName; a null or
		// empty one falls back to the message's own fakeid and nickname. The chosen fakeid also
		// builds the avatar URL.
		if(message.getCurrentFakeid()==null||message.getCurrentFakeid().length()==0){
			fakeid=message.getFakeid();
			nikeName=message.getNickName();
		}else{
			fakeid=message.getCurrentFakeid();
			nikeName=message.getCurrentNiceName();
		}
		tvNickName.setText(nikeName);
		tvTime.setText(Utils.convertToData(Long.valueOf(message.getDataTime())));
		ImageLoader.getInstance().displayImage(APIStream.getHeadImage(fakeid), ivHeadImage, Config.options2, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// Sets the loaded bitmap on the view again, cast to CircleImageView; it is skipped
				// when either the view or the bitmap is null.
				if (null != view && null != loadedImage) {
					CircleImageView circleImageView = (CircleImageView) view;
					circleImageView.setImageBitmap(loadedImage);
				}
			}
		});
		// Type codes: 1 shows the text, 2 image, 3 voice and 6 article message, and any other type
		// shows no text.
		int type = message.getType();
		if(MPMessage.TEXT == type){// 文本消息
			tvLatestMessage.setText(message.getContent());
		}else if(MPMessage.IMAGE == type){//图片
			tvLatestMessage.setText("[图片]");
		}else if(MPMessage.VOICE == type){//语音
			tvLatestMessage.setText("[语音]");
		}else if(MPMessage.TEXTANDIMAGE == type){
			tvLatestMessage.setText("[图文消息]");
		}else{
			tvLatestMessage.setText("");
		}
		
		// Both branches set visibility because a recycled row may still show the badge state of
		// the message it held before.
		if(!message.isRead()){
			img_badge_cache.setVisibility(View.VISIBLE);
		}else{
			img_badge_cache.setVisibility(View.GONE);
		}
		return convertView;
	}


	@Override
	public MPMessage getItem(int position) {
		// Position 0 yields null and later positions map one back, e.g. position 3 returns
		// dataList index 2.
		return position == 0 ? null :dataList.get(position-1) ;
	}
	
	@Override
	public void setDataList(List<MPMessage> dataList) {
		super.setDataList(dataList);
	}

}
