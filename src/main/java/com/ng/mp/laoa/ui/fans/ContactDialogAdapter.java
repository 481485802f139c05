/*
 * Renders the group choices of a selection dialog. With type 0 a synthetic "全部" row (id -1) comes
 * before the groups, so getCount is one more than the list size and getView reads each later
 * position from one index earlier. With any other type, rows map one-to-one onto the list and each
 * shows the group's name and count.
 */
package com.ng.mp.laoa.ui.fans;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;
import com.ng.mp.laoa.model.ContactGroup;

import java.util.List;

/**
 * 通讯录的分组Dialog函数
 */
public class ContactDialogAdapter extends BaseObjectAdapter<ContactGroup> {
    // 是否有全部
	private int type = 0;

	public ContactDialogAdapter(Context context, List<ContactGroup> dataList,int type) {
		super(context, dataList);
		this.type=type;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_dialog, viewGroup, false);
		}
		TextView txt_dialog_item = ViewHolder.get(view, R.id.listitem_dialog_text);
		if (type==0) {
			ContactGroup ContactGroupModel = null;
			// The placeholder row is built anew on each bind, is not part of the list and shows no
			// count.
			if (position == 0) {
				ContactGroupModel = new ContactGroup();
				ContactGroupModel.setId(-1);
				ContactGroupModel.setName("全部");
			} else {
				ContactGroupModel = getItem(position - 1);
			}
			// For example, position 2 reads the list's second group (index 1) and shows something
			// like "朋友(4)".
			String dialogTxt = ContactGroupModel.getName() + (position == 0 ? "" : ("(" + ContactGroupModel.getCount() + ")"));
			txt_dialog_item.setText(dialogTxt);
		} else {
			ContactGroup ContactGroupModel = getItem(position);
			String dialogTxt = ContactGroupModel.getName() + ("(" + ContactGroupModel.getCount()+")");
			txt_dialog_item.setText(dialogTxt);
		}
		return view;
	}

	/* (non-Javadoc)
	 * @see com.ng.mp.laoa.base.BaseObjectAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return type == 0 ? super.getCount() + 1 : super.getCount();
	}
}
