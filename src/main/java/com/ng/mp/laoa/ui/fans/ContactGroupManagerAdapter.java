/*
 * Renders each contact group as "name(count)". From position 4 on, each row shows a delete icon
 * that asks for confirmation and then sends a delete request to the server. The outcome is handed
 * to the hosting ContactGroupManagerActivity's groupState, which reloads the list or closes the
 * loading dialog.
 */
package com.ng.mp.laoa.ui.fans;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;
import com.ng.mp.laoa.dialog.BaseDialog;
import com.ng.mp.laoa.model.ContactGroup;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIUser;
import com.ng.mp.laoa.util.BeJsonUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactGroupManagerAdapter extends BaseObjectAdapter<ContactGroup>{
	public ContactGroupManagerAdapter(Context context,
			List<ContactGroup> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled row is given; its child views are looked up
		// through ViewHolder.get on every bind.
		if(convertView == null){
			convertView =  inflater.inflate(R.layout.item_contact_group_manager, parent,false);
		}
		TextView txtName = ViewHolder.get(convertView, R.id.txt_name);
		final ImageView imgDelete = ViewHolder.get(convertView, R.id.img_delete);
		final ContactGroup contactGroup = getItem(position); 
		// E.g. a group named A with count 12 shows as "A(12)".
		txtName.setText(contactGroup.getName()+"("+contactGroup.getCount()+")");
		// Rows 0 to 3 get no delete action, matching the rows onItemClick refuses to rename.
		if(position < 4){
			imgDelete.setImageResource(R.drawable.bbuton_inverse);
			imgDelete.setVisibility(View.GONE);
		} else {
			imgDelete.setImageResource(R.drawable.enu);
			imgDelete.setVisibility(View.VISIBLE);
			// The listener is reassigned on every bind because recycled rows keep their old
			// listener, which would otherwise delete the group that row showed before.
			imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseDialog.getDialog(context,
							"删除分组",
							"删除分组将会把该组已有成员全部移动至未分组里。是否确定删除？",
							"确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ContactGroupManagerAdapter.this.delete(contactGroup);
									dialog.dismiss();
								}
							}, "取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}
			});
		}
		
		return convertView;
	}
	private void delete(final ContactGroup contactGroup){
		// The adapter must be constructed with a ContactGroupManagerActivity as its context, or
		// this cast throws.
		final ContactGroupManagerActivity activity =  (ContactGroupManagerActivity) context;
		activity.showLoadingDialog("正在删除");
		// Mode 3 deletes; the group's name is sent along with its id.
		APIUser.modifyGroup(contactGroup.getId() , contactGroup.getName(), 3,new HttpJsonDataHandler(context){
			@Override
			public void recvData(JSONObject jsonObject, Object backCode)
					throws JSONException, JsonParseException,
					JsonMappingException, IOException {
				super.recvData(jsonObject, backCode);
				int ret = BeJsonUtil.getRet(jsonObject);
				if(ret == 0){
					activity.groupState(GroupState.DELETE_SUCCESS);
				}else {
					activity.groupState(GroupState.DELETE_FAILURE);
					activity.showShortToast("删除失败："+BeJsonUtil.getMsg(jsonObject));
				}
			}
			@Override
			public void onFailure(String content, Throwable error) {
				super.onFailure(content, error);
				activity.groupState(GroupState.DELETE_FAILURE);
				activity.showShortToast("删除失败");
			}
		});
	}
}
