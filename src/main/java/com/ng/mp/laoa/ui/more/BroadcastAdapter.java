/*
 * Turns a list of broadcast messages into list rows. Each call to getView builds a new
 * BroadcastMessageItem for the message at that position, fills it according to the message type
 * and returns its root view.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.model.BroadcastMessage;

import java.util.List;

/**
 * 群发消息适配器
 */
public class BroadcastAdapter extends BaseObjectAdapter<BroadcastMessage> {

    public BroadcastAdapter(Context context, List<BroadcastMessage> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BroadcastMessage msg = getItem(position);
        // getInstance inflates the layout and looks up its views before it returns, so fillContent
        // can use those views right away.
        BroadcastMessageItem messageItem = BroadcastMessageItem.getInstance(msg, context);
        messageItem.fillContent(msg.getType());
        return messageItem.getRootView();
    }
}
