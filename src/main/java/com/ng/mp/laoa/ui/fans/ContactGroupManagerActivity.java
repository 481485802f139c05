/*
 * Lets the user view, create, rename and delete contact groups, starting from a group list handed
 * in by the caller and returning the refreshed lists when the user leaves. The intent's list gets
 * an extra "所有用户" entry whose count is the sum of all the others. That list feeds a
 * ContactGroupManagerAdapter, which renders the rows and also triggers deletes. Create, rename and
 * delete requests all end in groupState: a success reloads groups and the caller's contacts from
 * the server and sets state to 0, while a failure only dismisses the loading dialog. The back and
 * left title actions return state, contacts and contactGroups as the result.
 */
package com.ng.mp.laoa.ui.fans;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.dialog.EditTextDialog;
import com.ng.mp.laoa.model.Contact;
import com.ng.mp.laoa.model.ContactGroup;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIUser;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.widget.TitleBar;
import com.ng.mp.laoa.widget.TitleBar.OnTitleBarClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户分组管理界面
 */
public class ContactGroupManagerActivity extends BaseActivity implements OnItemClickListener, OnTitleBarClickListener {

	/**
	 * Result code passed to setResult by both exit paths; the same value is used whatever happened
	 * on this screen.
	 */
	public static final int CODE_CONTACT_GROUP = 1011;
	
	/**
	 * Intent key for the caller's ArrayList of ContactGroup parcelables, read in initExtras.
	 */
	public static final String KEY_CONTACT_GROUP = "KEY_CONTACT_GROUP";

	private ContactGroupManagerAdapter mAdapter = null;

	private ListView mListView;

	/**
	 * Replaced by the intent's list in initExtras, then cleared and refilled in place after each
	 * successful change, so the result built on exit carries the current rows.
	 */
	private List<ContactGroup> contactGroups = new ArrayList<ContactGroup>();
	
	private TitleBar titleBar;
	
	/**
	 * Number of pages the caller had loaded, minus one, from the "page_index" extra; it sizes the
	 * reload in groupState.
	 */
	private int pageIndex = 0;
	
	/**
	 * Group whose fans are reloaded after a change; -1 when the intent has no "groupId", the same
	 * id the synthetic all-users row uses.
	 */
	private int groupId = -1;
	
	/**
	 * Fans fetched by the last successful reload; stays empty if no change succeeded, and is
	 * returned to the caller either way.
	 */
	private ArrayList<Contact> contacts = new ArrayList<Contact>();
	
	/**
	 * -1 until any create, rename or delete succeeds, then 0; returned as the "state" extra so the
	 * caller can tell whether anything changed.
	 */
	private int state = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_group_manager);
		findView();
		// Must run before the adapter is built: initExtras replaces the contactGroups reference,
		// and an adapter made earlier would hold the empty initial list.
		initExtras();
		
		mListView.setOnItemClickListener(this);
		titleBar.setOnTitleBarClickListener(this);
		mAdapter = new ContactGroupManagerAdapter(context, contactGroups);
		mListView.setAdapter(mAdapter);
	}
	

	@Override
	protected void findView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		mListView = (ListView) findViewById(R.id.list_contact_group);
		
	}

	private void initExtras() {
		// The caller must supply this extra; the loop below iterates the returned list directly.
		contactGroups = getIntent().getParcelableArrayListExtra(KEY_CONTACT_GROUP);
		groupId = getIntent().getIntExtra("groupId", -1);
		pageIndex = getIntent().getIntExtra("page_index", 0);
		// Sum of members across the real groups, e.g. counts 3 and 5 give an all-users row of 8.
		int count = 0;
		for(ContactGroup contactGroup:contactGroups){
			count += contactGroup.getCount();
		}
		ContactGroup contactGroup = new ContactGroup();
		contactGroup.setCount(count);
		contactGroup.setId(-1);
		contactGroup.setName("所有用户");
		contactGroups.add(contactGroup);
		// Order comes from ContactGroup's own compareTo; the rows at positions 0 to 3 after this
		// sort are treated as fixed by onItemClick and the adapter.
		Collections.sort(contactGroups);
	}
	
	/**
	 * Single exit point for every create, rename and delete request. Successes reload data, with
	 * the loading dialog closed in the reload's onFinish; failures close it at once through the
	 * default branch.
	 */
	public void groupState(GroupState state) {
		switch (state) {
		case CREATE_SUCCESS:
		case DELETE_SUCCESS:
		case UPDATE_SUCCESS:
			this.state = 0;
			// The current group's pages 0..pageIndex (15 rows each) in one, as the caller had them.
			APIUser.getFans(groupId, 0, ContactFragment.PAGE_SIZE * (pageIndex + 1), null ,new HttpJsonDataHandler(context){
				@SuppressWarnings("unchecked")
				@Override
				public void recvData(JSONObject jsonObject, Object back)
						throws JSONException, JsonParseException,
						JsonMappingException, IOException {
					int ret = BeJsonUtil.getRet(jsonObject);
					if(ret==0){
						String jsArray = jsonObject.getJSONArray("listGroupModels")
								.toString();
						JavaType javaType = mapper.getTypeFactory()
								.constructParametricType(List.class, ContactGroup.class);
						List<ContactGroup> netContactGroups = mapper.readValue(jsArray, javaType);
						// Both lists are cleared and refilled rather than replaced, keeping the
						// references that onLeftClick and onBackPressed put into the result.
						contacts.clear();
						JSONArray ja = jsonObject.getJSONArray("users");
						JavaType javaTypes = mapper.getTypeFactory()
								.constructParametricType(List.class, Contact.class);
						List<Contact> netContacts = mapper.readValue(ja.toString(), javaTypes);
						contacts.addAll(netContacts);
						contactGroups.clear();
						// The all-users row is rebuilt from the fresh counts, in the same way
						// initExtras builds it for the intent's list.
						int count = 0;
						for(ContactGroup contactGroup1:netContactGroups){
							count += contactGroup1.getCount();
						}
						ContactGroup contactGroup = new ContactGroup();
						contactGroup.setCount(count);
						contactGroup.setId(-1);
						contactGroup.setName("所有用户");
						contactGroups.add(contactGroup);
						contactGroups.addAll(netContactGroups);
						Collections.sort(contactGroups);
						mAdapter.setDataList(contactGroups);
						mAdapter.notifyDataSetChanged();
					}else {
						showShortToast(BeJsonUtil.getMsg(jsonObject));
					}
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					ContactGroupManagerActivity.this.dismissLoadingDialog();
				}
				
			});
			break;

		default:
			dismissLoadingDialog();
			break;
		}

	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows 0 to 3 cannot be renamed; the adapter likewise hides their delete icon.
		if (position >= 4) {
			final EditTextDialog mEditTextDialog = new EditTextDialog(context);
			mEditTextDialog.setTitleLineVisibility(View.VISIBLE);
			mEditTextDialog.setTitle("修改分组");
			mEditTextDialog.setMessage("请输入新的分组名称");
			// The group object is captured before the dialog opens, so the rename targets the
			// tapped row even if the list reloads meanwhile.
			final ContactGroup contactGroup = mAdapter.getItem(position);
			mEditTextDialog.setText(contactGroup.getName());

			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which == 0 is handled as the confirm button. Any other value, or an empty box
					// (getText() null), only closes the dialog.
					if (which == 0 && mEditTextDialog.getText() != null) {
						String name = mEditTextDialog.getText().toString()
								.trim();
						ContactGroupManagerActivity.this.showLoadingDialog("正在修改");
						// Mode 2 is a rename; this code passes 1 for create and 3 for delete to
						// the same call.
						APIUser.modifyGroup(contactGroup.getId(), name, 2,
								new HttpJsonDataHandler(context) {
									@Override
									public void recvData(
											JSONObject jsonObject,
											Object backCode)
											throws JSONException,
											JsonParseException,
											JsonMappingException, IOException {
										super.recvData(jsonObject, backCode);
										int ret  = BeJsonUtil.getRet(jsonObject);
										if(ret == 0){
											showShortToast("修改成功");
											groupState(GroupState.UPDATE_SUCCESS);
										}else {
											showShortToast("修改失败："+BeJsonUtil.getMsg(jsonObject));
											groupState(GroupState.UPDATE_FAILURE);
										}
									}
									@Override
									public void onFailure(String content,
											Throwable error) {
										super.onFailure(content, error);
										showShortToast("修改失败");
										groupState(GroupState.UPDATE_FAILURE);
									}
								});
						// The dialog closes as soon as the request is sent; the loading dialog
						// covers the wait.
						mEditTextDialog.cancel();
					} else {
						mEditTextDialog.cancel();
					}
				}
			};
			mEditTextDialog.setButton("确定", onClickListener, "取消",
					onClickListener);
			mEditTextDialog.show();

		}
	}

	@Override
	public void onTitleClick() {
		
	}

	@Override
	public void onLeftClick() {
		// Same result payload as onBackPressed: state, the last reloaded contacts and the current
		// group list.
		Intent data = new Intent();
		data.putExtra("state", state);
		data.putParcelableArrayListExtra("contacts", contacts);
		// The cast holds because contactGroups is an ArrayList, either the one from the intent
		// extra or the initial field value.
		data.putParcelableArrayListExtra("contactGroups", (ArrayList<? extends Parcelable>) contactGroups);
		setResult(CODE_CONTACT_GROUP, data);
	}

	@Override
	public void onRightClick() {
		final EditTextDialog mEditTextDialog = new EditTextDialog(context);
		mEditTextDialog.setTitleLineVisibility(View.VISIBLE);
		mEditTextDialog.setTitle("新建分组");
		mEditTextDialog.setMessage("请输入新的分组名称");

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Both the null check and the blank check return without cancel(), so this
					// handler leaves the dialog open for another try.
					if(mEditTextDialog.getText()==null){
						showShortToast("名字不能为空！");
						return;
					}
					String name = mEditTextDialog.getText().toString().trim();
					if(name.length() == 0){
						showShortToast("名字不能为空！");
						return;
					}
					ContactGroupManagerActivity.this.showLoadingDialog("正在新建");
					// Id 0 with mode 1 asks for a new group; its row appears once groupState
					// reloads the list.
					APIUser.modifyGroup(0, name, 1,
							new HttpJsonDataHandler(context) {
								@Override
								public void recvData(JSONObject jsonObject,
										Object backCode)
										throws JSONException,
										JsonParseException,
										JsonMappingException, IOException {
									super.recvData(jsonObject, backCode);
									int ret  = BeJsonUtil.getRet(jsonObject);
									if(ret == 0){
										showShortToast("创建成功");
										groupState(GroupState.CREATE_SUCCESS);
									}else {
										showShortToast("创建失败："+BeJsonUtil.getMsg(jsonObject));
										groupState(GroupState.CREATE_FAILURE);
									}
								}
								@Override
								public void onFailure(String content,
										Throwable error) {
									super.onFailure(content, error);
									showShortToast("创建失败");
									groupState(GroupState.CREATE_FAILURE);
								}
							});
					mEditTextDialog.cancel();
				} else {
					mEditTextDialog.cancel();
				}
			}
		};
		mEditTextDialog.setButton("确定", onClickListener, "取消",
				onClickListener);
		mEditTextDialog.show();

	}


	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		// setResult must come before super.onBackPressed, which finishes the activity and delivers
		// whatever result is set at that point.
		data.putExtra("state", state);
		data.putParcelableArrayListExtra("contacts", contacts);
		data.putParcelableArrayListExtra("contactGroups", (ArrayList<? extends Parcelable>) contactGroups);
		setResult(CODE_CONTACT_GROUP, data);
		super.onBackPressed();
	}
}
