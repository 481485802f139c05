/*
 * Shows a paged, pull-to-refresh list of contacts filtered by a selected group, under a title with
 * that group's name and count. Every request goes through loadContacts. A pull-down or a group
 * change resets page_index to 0 and replaces the list, while a pull-up advances the page and
 * appends. Each successful response also carries the group list, from which fansGroupMap is
 * rebuilt. ContactAdapter reads the same contacts list and map instances, so they are refilled in
 * place. Long-press dialogs rename or move a contact, and the group manager's result replaces both
 * lists locally without a request.
 */
package com.ng.mp.laoa.ui.fans;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseFragment;
import com.ng.mp.laoa.dialog.EditTextDialog;
import com.ng.mp.laoa.dialog.SimpleListDialog;
import com.ng.mp.laoa.dialog.SimpleListDialog.OnSimpleListItemClickListener;
import com.ng.mp.laoa.dialog.SimpleListDialogAdapter;
import com.ng.mp.laoa.model.Contact;
import com.ng.mp.laoa.model.ContactGroup;
import com.ng.mp.laoa.model.FansModel;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIUser;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.ui.main.MainActivity.OnContactFragmentListener;
import com.ng.mp.laoa.ui.message.ChatActivity;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.widget.TitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人的Fragment
 */
public class ContactFragment extends BaseFragment implements AdapterView.OnItemClickListener, 
AdapterView.OnItemLongClickListener, TitleBar.OnTitleBarClickListener, OnRefreshListener2<ListView>, OnContactFragmentListener {
    
    // 当前Item的页
	private int page_index;
	// 每页最大的显示的数目
	public static final int PAGE_SIZE = 15;
	// 当前分组的ID
	private int groupId;
	// 联系人的适配器
	private ContactAdapter adapter;
	// 联系人的数据模型
	private ArrayList<Contact> contacts = new ArrayList<Contact>();
	/**
	 * Group list as last received, in server order; the group dialogs index into it by position.
	 */
	private ArrayList<ContactGroup> listGroupModels = new ArrayList<ContactGroup>();
	/**
	 * Group id to group, filled from listGroupModels; this instance is handed to ContactAdapter,
	 * so it is only cleared and refilled, never replaced after the adapter exists.
	 */
	private SparseArray<ContactGroup> fansGroupMap = new SparseArray<ContactGroup>();
	// 联系人的视图
	private PullToRefreshListView contactListView = null;
	// 主标题的文本
	private TextView contactTitle = null;
	// 标题栏
    private TitleBar titleBar;
    // 加载时显示的进度条
    private FrameLayout mFrameLayout;

	/**
	 * @return ContactFragment
	 */
	public static ContactFragment newInstance() {
        return new ContactFragment();
    }

	 @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote; the keys must stay identical to the ones used
        // there. These fields are replaced before onCreateView builds the adapter, so the adapter
        // receives the restored instances.
        if (savedInstanceState != null) {
            groupId = savedInstanceState.getInt("groupId");
            page_index = savedInstanceState.getInt("page_index");
            listGroupModels = savedInstanceState.getParcelableArrayList("listGroupModels");
            contacts = savedInstanceState.getParcelableArrayList("listFansModels");
            fansGroupMap = savedInstanceState.getSparseParcelableArray("fansGroupMap");
        }
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fans, container, false);
        contactListView = (PullToRefreshListView) view.findViewById(R.id.prlv_contact);
        titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        contactTitle = (TextView) view.findViewById(R.id.txt_contact_title);
        mFrameLayout = (FrameLayout) view.findViewById(R.id.player_progressBar);
        
        // Registering lets the activity call onContactReceiver, which reloads page 0.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setOnContactFragmentListener(this);
        }
        
        /**
         * 对ListView的相关设置
         */
        contactListView.setMode(Mode.BOTH);
        // The adapter keeps references to contacts and fansGroupMap, so later in-place changes to
        // them show after notifyDataSetChanged.
        adapter = new ContactAdapter(getActivity(), contacts, fansGroupMap);
        ListView listView = contactListView.getRefreshableView();
        listView.setAdapter(adapter);
        contactListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The divider footer is added as not selectable, so it takes no item clicks.
        contactListView.getRefreshableView().addFooterView(inflater.inflate(R.layout.include_line, null), null, false);
        titleBar.setOnTitleBarClickListener(this);
        contactListView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        titleBar.setOnTitleBarClickListener(this);
        
        /**
         * 界面显示的相关设置
         */
        titleBar.getmTxtTitle().setBackgroundResource(R.drawable.title_bar_title_selector);
        // With no contacts, this is a first load: show the progress overlay, reset the filter to
        // all groups and request page 0. With restored contacts and groups, only the title is
        // redrawn. Restored contacts with an empty map change nothing here.
        if (contacts == null || contacts.size() == 0) {
            mFrameLayout.setVisibility(View.VISIBLE);
            contactListView.setVisibility(View.GONE);
            contactTitle.setVisibility(View.GONE);
            
            groupId = -1;
            // 恢复状态为全部
            onRefresh();
        } else if(fansGroupMap.size()>0){
            /**
             * 重新加载调用标题美化
             * 没有标题就不更新粉丝列表
             */
            buildTitle();
            adapter.notifyDataSetChanged();
        }
        return view;
    }
    
    @Override
    protected void findView(View rootView) {
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("listFansModels", contacts);
        outState.putParcelableArrayList("listGroupModels", listGroupModels);
        outState.putSparseParcelableArray("fansGroupMap", fansGroupMap);
        outState.putInt("groupId", groupId);
        outState.putInt("page_index", page_index);
        
        /**
         * 美化标题
         */
        buildTitle();
    }
    
    /**
     * 加载联系人
     */
    private void loadContacts(final int backcode) {
        // The lists are emptied before the request. Until the response arrives, onTitleClick and
        // onRightClick therefore show the "not loaded" toast.
        listGroupModels.clear();
        fansGroupMap.clear();
        // backcode is passed back unchanged as the back argument of recvData. 0 means replace the
        // list and 1 means append to it.
        APIUser.getFans(groupId, page_index, PAGE_SIZE, backcode, new HttpJsonDataHandler(getActivity()) {
            public void recvData(JSONObject data, Object back) throws JSONException,JsonParseException,JsonMappingException,IOException {
                // The overlay is hidden and the list shown whether or not ret signals success.
                mFrameLayout.setVisibility(View.GONE);
                contactListView.setVisibility(View.VISIBLE);
                contactTitle.setVisibility(View.VISIBLE);
                int ret = BeJsonUtil.getRet(data);
                if (ret != 0) {
                    showShortToast(BeJsonUtil.getMsg(data));
                } else {
                    JSONArray fansArray = data.getJSONArray("users");
                    JavaType valueType = mapper.getTypeFactory().constructParametricType(List.class, Contact.class);
                    List<Contact> list = mapper.readValue(fansArray.toString(), valueType);
                    
                    /**
                     * 如果是首次加载或者组切换
                     */
                    if ((Integer)back == 0) {
                        contacts.clear();
                    } else {
                        /**
                         * 如果不是第一页并且拿不到数据 下次就不再尝试
                         */
                        if (list.size() == 0) {
                            // An empty later page steps page_index back, so the next pull-up asks
                            // for the same page again. Example: page 2 comes back empty, the index
                            // returns to 1, and the next onLoad requests 2 once more.
                            page_index--;
                        }
                    }
                    
                    // Appends after the clear above when back is 0, otherwise after the pages
                    // already shown.
                    contacts.addAll(list);
                    
                    listGroupModels.clear();
                    JSONArray array = new JSONArray(data.getJSONArray("listGroupModels").toString());
                    valueType = mapper.getTypeFactory().constructParametricType(List.class, ContactGroup.class);
                    List<ContactGroup> contactGroupList = mapper.readValue(array.toString(), valueType);
                    listGroupModels.addAll(contactGroupList);
                    buildContactGroupMap();
                    buildTitle();
                    // Stores the shared map in the application-wide object under "fans_group".
                    MPApplication.mGLobalObject.put("fans_group", fansGroupMap);
                    adapter.setDataList(contacts);
                    adapter.notifyDataSetChanged();
                }
            };
            // Ends the pull-to-refresh indicator when the handler reports the request finished.
            public void onFinish() {
                contactListView.onRefreshComplete();
            };
        });
    }
    
    /**
     * 下拉加载数据时
     */
    private void onRefresh() {
        // Page 0 with backcode 0 makes the response replace the whole list.
        page_index = 0;
        loadContacts(0);
    }
    
    /**
     * 根据组的ID刷新
     * @param groupId
     */
    public void onRefresh(long groupId) {
        // The long id is narrowed to int to match the SparseArray keys.
        this.groupId = (int) groupId;
        onRefresh();
    }
    
    /**
     * 上拉加载数据时
     */
    private void onLoad() {
        // The page is advanced before the request; recvData undoes it if the page is empty.
        page_index++;
        loadContacts(1);
    }
    
    /**
     * 将分组列表的Id->分组的映射转换为map
     */
    private void buildContactGroupMap() {
        // Cleared and refilled rather than replaced, because ContactAdapter holds this same
        // instance.
        fansGroupMap.clear();
        for (ContactGroup fansGroupModel : listGroupModels) {
            fansGroupMap.put(fansGroupModel.getId(), fansGroupModel);
        }
    }
    
    /**
     * 美化标题
     */
    private void buildTitle() {
        // groupId -1 means "all groups". The total is the sum of the group counts; for example,
        // groups of 3 and 5 show "全部(8)". Any other groupId is looked up in fansGroupMap; while
        // it is not there (a load pending or failed) the title is left as it is.
        if (groupId == -1) {
            int fans_count = 0;
            for (ContactGroup fansGroupModel : listGroupModels) {
                fans_count += fansGroupModel.getCount();
            }
            contactTitle.setText("全部(" + fans_count + ")");
        } else if (fansGroupMap.get(groupId) != null) {
            contactTitle.setText(fansGroupMap.get(groupId).getName() + "(" + fansGroupMap.get(groupId).getCount() + ")");
        }
    }
    
    /**
     * 长按列表修改备注名或移动分组
     */
    private void showLongClickDialog(final int pos) {
        // Both edit actions share this handler; each response it receives reloads page 0 of the
        // current group.
        final HttpJsonDataHandler handler = new HttpJsonDataHandler(getActivity()) {
            public void recvData(JSONObject data, Object Return) {
                onRefresh();
            };
        };
        final List<String> datas = new ArrayList<String>();
        datas.add("修改备注名");
        datas.add("移动分组");
        final SimpleListDialog mSimpleListDialog = new SimpleListDialog(getActivity());
        // The contact is captured when the dialog opens, so the edit targets it even if the list
        // is reloaded meanwhile.
        final Contact contact = contacts.get(pos);
        mSimpleListDialog.setTitle("修改");
        mSimpleListDialog.setTitleLineVisibility(View.GONE);
        mSimpleListDialog.setButton1("关闭", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mSimpleListDialog != null) {
                    mSimpleListDialog.dismiss();
                }
            }
        }, true);
        mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(getActivity(), datas));
        mSimpleListDialog.setOnSimpleListItemClickListener(new OnSimpleListItemClickListener() {
            public void onItemClick(int position) {
                if (position == 0) {
                    // 修改备注名
                    final EditTextDialog mEditTextDialog = new EditTextDialog(getActivity());
                    mEditTextDialog.setTitleLineVisibility(View.VISIBLE);
                    mEditTextDialog.setTitle("修改备注名");
                    DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // One listener serves both buttons. Only which == 0 with text present
                            // sends the trimmed text as the remark, with operation code 1; any
                            // other case just closes the dialog.
                            if (which == 0 && mEditTextDialog.getText() != null) {
                                String remark_name = mEditTextDialog.getText().toString().trim();
                                APIUser.modifyContacts(contact.getFake_id(), remark_name, 1, handler);
                                mEditTextDialog.cancel();
                            } else {
                                mEditTextDialog.cancel();
                            }
                        }
                    };
                    mEditTextDialog.setButton("确定", btnListener, "取消", btnListener);
                    mEditTextDialog.show();
                } else if (position == 1) {
                    // 移动到选中的分组
                    OnSimpleListItemClickListener listener = new OnSimpleListItemClickListener() {
                        public void onItemClick(int position) {
                            // The type 1 dialog has no "全部" row, so position indexes
                            // listGroupModels directly. The group id is sent as a string with
                            // operation code 2.
                            APIUser.modifyContacts(contact.getFake_id(), listGroupModels.get(position).getId() + "", 2,handler);
                        }
                    };
                    showGroupListDialog(listener, 1);
                }
            }
        });
        mSimpleListDialog.show();
    }
    
    /**
     * 对ListView的Item的长按监听
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions here are one higher than indices into contacts. Consumed, so no chat
        // opens on top of the dialog.
        showLongClickDialog(position - 1);
        // Returning true consumes the long press.
        return true;
    }
    
    /**
     * 对ListView的Item的点击监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 处理Item点击事件
        try {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            // The row id from the adapter is used as the index into contacts.
            Contact contact = contacts.get((int) id);
            FansModel fansModel = new FansModel(contact);
            intent.putExtra("fans", fansModel);
            startActivity(intent);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 对标题栏的Item的点击监听
     */
    @Override
    public void onTitleClick() {
        // Group choices come from listGroupModels, which is empty before the first response and
        // during each reload.
        if (listGroupModels == null || listGroupModels.size() == 0) {
            showShortToast("分组数据尚未加载完毕");
            return;
        }
        // 实现按分组过滤
        OnSimpleListItemClickListener listener = new OnSimpleListItemClickListener() {
            public void onItemClick(int position) {
                if (position == 0) {
                    groupId = -1;
                } else {
                    // The type 0 dialog puts "全部" at position 0, so later positions are shifted by
                    // one. Example: position 3 selects listGroupModels[2].
                    groupId = listGroupModels.get(position - 1).getId();
                }
                onRefresh();
            }
        };
        showGroupListDialog(listener, 0);
    }
    
    @Override
    public void onLeftClick() {
    }
    
    /**
     * 开启分组管理
     */
    @Override
    public void onRightClick() {
        if (listGroupModels == null || listGroupModels.size() == 0) {
            showShortToast("分组数据尚未加载完毕");
            return;
        }
        Intent intent = new Intent(getActivity(), ContactGroupManagerActivity.class);
        // The manager gets the current groups, page and filter; its result comes back in
        // onActivityResult under CODE_CONTACT_GROUP.
        intent.putExtra("KEY_CONTACT_GROUP", listGroupModels);
        intent.putExtra("page_index", page_index);
        intent.putExtra("groupId", groupId);
        startActivityForResult(intent, ContactGroupManagerActivity.CODE_CONTACT_GROUP);
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        onRefresh();
    }
    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        onLoad();
    }

    /**
     * 显示分组
     */
    private void showGroupListDialog(final OnSimpleListItemClickListener listener, int type) {
        final SimpleListDialog mSimpleListDialog = new SimpleListDialog(getActivity());
        mSimpleListDialog.setTitle("选择分组 ");
        mSimpleListDialog.setTitleLineVisibility(View.GONE);
        // type 0 adds the "全部" row, and 1 lists only real groups; the click listener receives the
        // dialog position.
        mSimpleListDialog.setAdapter(new ContactDialogAdapter(getActivity(), listGroupModels, type));
        mSimpleListDialog.setOnSimpleListItemClickListener(listener);
        mSimpleListDialog.setButton1("关闭", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mSimpleListDialog.dismiss();
            }
        }, true);
        mSimpleListDialog.show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case ContactGroupManagerActivity.CODE_CONTACT_GROUP:
            if (data != null) {
                // A missing "state" extra reads as -1, and only state 0 applies the returned data.
                int state = data.getIntExtra("state", -1);
                if (state == 0) {
                    contacts.clear();
                    List<Contact> fans = data.getParcelableArrayListExtra("contacts");
                    // The returned contacts replace the list in place, so the adapter's reference
                    // stays valid.
                    contacts.addAll(fans);
                    listGroupModels.clear();
                    listGroupModels = data.getParcelableArrayListExtra("contactGroups");
                    // Drop the manager's own "所有用户" row (id -1, sorted first).
                    listGroupModels.remove(0);
                    // Rebuilding the map from the new groups lets the next check find out whether
                    // the current group still exists.
                    buildContactGroupMap();
                    // The group shown was deleted in the manager: show all groups again.
                    if (groupId != -1 && fansGroupMap.get(groupId) == null) {
                        onRefresh(-1);
                        break;
                    }
                    buildTitle();
                    // Stores the rebuilt map under "fans_group" again, as a load does.
                    MPApplication.mGLobalObject.put("fans_group", fansGroupMap);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onContactReceiver() {
        // Called by MainActivity through the registered listener, and reloads page 0 of the
        // current group.
        onRefresh();
    }
}
