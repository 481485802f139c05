/*
 * Lists the saved accounts from the local database and lets the user switch to, delete or add an
 * account, or sign out. The infos list is loaded once in onCreate and shared with AccountAdapter,
 * and a delete updates the database, this list and the adapter together. Switching logs the
 * current session out and then calls login, whose response code decides which screen opens next
 * and whether this screen finishes. The exit button logs out and returns to LoginActivity.
 */
package com.ng.mp.laoa.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;
import com.ng.mp.laoa.db.DBHelper;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.dialog.BaseDialog;
import com.ng.mp.laoa.model.UserInfo;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.ui.start.AddAccountActivity;
import com.ng.mp.laoa.ui.start.BindAccountActivity;
import com.ng.mp.laoa.ui.start.LoginActivity;
import com.ng.mp.laoa.ui.start.QrcodeActivity;
import com.ng.mp.laoa.ui.start.SmsActivity;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAccountActivity extends BaseActivity implements
		View.OnClickListener {
	private DBHelper dbHelper = null;
	private AccountAdapter mAdapter = null;
	/**
	 * Starts empty and is replaced in onCreate by the database list. The delete handler removes
	 * entries from this same list before handing it back to the adapter.
	 */
	private List<UserInfo> infos = new ArrayList<UserInfo>();
	private BootstrapButton mBtnExitAccount;
	private ListView mListView;
	private ScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_account);
		findView();
		mBtnExitAccount.setOnClickListener(this);
		findViewById(R.id.btn_add_account).setOnClickListener(this);

		dbHelper = new DBHelper(this);
		infos = dbHelper.getUserInfos();
		mAdapter = new AccountAdapter(context, infos);
		mListView.setAdapter(mAdapter);
		// Scrolls the enclosing ScrollView back to its top once the list has been filled.
		mScrollView.smoothScrollTo(0, 0);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserInfo info = (UserInfo) mAdapter.getItem(position);
				// Only accounts with login state 0 react, and tapping any other row does nothing.
				// For a matching row the current session is logged out before the saved passport
				// and password are sent again.
				if (info.getLogin_state() == 0) {
					APICommon.logout(context);
					login(info.getPassport(), info.getPassword());
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final UserInfo info = (UserInfo) mAdapter.getItem(position);
				// Deletion is offered only for login state 0. Other rows still consume the long
				// click but show no dialog.
				if (info.getLogin_state() == 0) {
					BaseDialog
							.getDialog(context, "删除账号", "确认删除吗？", "确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Removes the account from the database first, then
											// from the in-memory list, then refreshes the adapter
											// so the row disappears without a reload from the
											// database.
											dbHelper.removeUserInfo(info);
											infos.remove(info);
											mAdapter.setDataList(infos);
											mAdapter.notifyDataSetChanged();
										}
									}, "取消", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
				// Consumed, so the release does not also fire the item click (a switch to this account).
				return true;
			}
		});
	}

	@Override
	protected void findView() {
		mListView = (ListView) findViewById(R.id.list_account);
		mScrollView = (ScrollView) findViewById(R.id.layout_scroll);
		mBtnExitAccount = (BootstrapButton) findViewById(R.id.btn_exit_account);
	}

	/**
	 * Sends the passport and password with an empty third argument and routes on the ret value. 0
	 * opens MainActivity and finishes, and -1002 or -1006 open LoginActivity with type -1000 and
	 * finish. -1036, -1000 and -3001 show the server msg and open the QR code, SMS or bind screen
	 * while this screen stays. Any other value opens LoginActivity without credentials and
	 * finishes. The loading dialog shown here is dismissed in onFinish.
	 */
	private void login(final String passport, final String password) {
		showLoadingDialog("登录中...");

		APICommon.login(passport, password, "", new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode)
					throws JSONException {
				int ret = BeJsonUtil.getRet(jsonObject);
				if (ret == 0) {
					// Called with false before MainActivity starts. The credentials travel as
					// extras, and SINGLE_TOP reuses MainActivity if it is already on top.
					APICommon.setJPushInfo(context, false);
					Intent intent = new Intent();
					intent.setClass(context, MainActivity.class);
					intent.putExtra("passport", passport);
					intent.putExtra("password", password);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				} else if (ret == -1002 || ret == -1006) {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("passport", passport);
					intent.putExtra("password", password);
					intent.putExtra("type", -1000);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				} else if (ret == -1036) {
					Toast.makeText(getContext(), jsonObject.getString("msg"),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(context, QrcodeActivity.class);
					intent.putExtra("passport", passport);
					intent.putExtra("password", password);
					// Reads bindalias from the response. If that key is missing, getString throws
					// JSONException out of recvData.
					intent.putExtra("alias", jsonObject.getString("bindalias"));
					context.startActivity(intent);
				} else if (ret == -1000) {
					Toast.makeText(getContext(), jsonObject.getString("msg"),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(context, SmsActivity.class);
					intent.putExtra("phone_num", jsonObject.getString("phone"));
					intent.putExtra("passport", passport);
					intent.putExtra("password", password);
					context.startActivity(intent);
				} else if (ret == -3001) {
					Toast.makeText(getContext(), jsonObject.getString("msg"),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(context, BindAccountActivity.class);
					intent.putExtra("passport", passport);
					intent.putExtra("password", password);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(String content, Throwable error) {
				// A network failure only shows a toast and leaves the user on this screen.
				showShortToast("登录失败，请检查网络");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_account: {
			Intent intent = new Intent(context, AddAccountActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_exit_account: {
			// Logs out and finishes this screen, so pressing back does not return to the account
			// list.
			APICommon.logout(context);
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}

		default:
			break;
		}
	}

	private class AccountAdapter extends BaseObjectAdapter<UserInfo> {

		public AccountAdapter(Context context, List<UserInfo> dataList) {
			super(context, dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given. ViewHolder.get then fetches the
			// children by id from whichever view is used.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_account, parent,
						false);
			}
			TextView txtName = ViewHolder.get(convertView, R.id.txt_name);
			TextView txtPassprot = ViewHolder.get(convertView,
					R.id.txt_passport);
			ImageView imgHead = ViewHolder.get(convertView, R.id.iv_headimage);
			ImageView imageView = ViewHolder.get(convertView, R.id.img);

			UserInfo info = (UserInfo) getItem(position);
			txtName.setText(info.getName());
			txtPassprot.setText(info.getPassport());
			// Only the first row shows the marker image. Both branches set visibility because a
			// recycled row may carry the state of another position.
			if (position == 0) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(info.getHead_url(), imgHead,
					Config.options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							// Sets the loaded bitmap on the target view again, and skips this when
							// either the view or the bitmap is null.
							if (view != null && loadedImage != null) {
								((ImageView) view)
										.setImageBitmap(loadedImage);
							}
						}
					});
			return convertView;
		}
	}
}
