/*
 * Binds the shared chat message list to rows. For each position, the row comes from
 * MessageItem.getInstance given the message, context, chat partner and parent, and is filled by
 * message type. convertView is not passed on.
 */
package com.ng.mp.laoa.ui.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.model.FansModel;
import com.ng.mp.laoa.model.MPMessage;

import java.util.List;

public class ChatAdapter extends BaseObjectAdapter<MPMessage>{

	private FansModel chatter ;
	
	public ChatAdapter(Context context, List<MPMessage> datas, FansModel chatter) {
		super(context, datas);
	this.chatter = chatter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MPMessage msg = getItem(position);
		MessageItem messageItem = MessageItem.getInstance(msg, context, chatter, parent);
		messageItem.fillContent(msg.getType());
		return messageItem.getRootView();
	}

}
