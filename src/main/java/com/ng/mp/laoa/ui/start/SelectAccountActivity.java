/*
 * Lists the accounts saved in the local database and returns the chosen one to the caller. Tapping
 * a row sets result code 1004 with the account's passport and password extras, then finishes; the
 * delete icon on a row removes that account from the database and reloads the list. The inner
 * adapter reaches the activity's dbHelper, infos and mAdapter directly, so those must be set in
 * onCreate before any row is drawn.
 */
package com.ng.mp.laoa.ui.start;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;
import com.ng.mp.laoa.db.DBHelper;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SelectAccountActivity extends BaseActivity {

	private ListView mListView;
	private AccountAdapter mAdapter = null;
	private List<UserInfo> infos = new ArrayList<UserInfo>();
	private DBHelper dbHelper = null;

	/**
	 * Left empty because onCreate looks up the list view itself.
	 */
	@Override
	protected void findView() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_account);

		dbHelper = new DBHelper(context);
		// The list is filled once from the database before the adapter is created, so the first
		// draw already shows every saved account.
		infos.addAll(dbHelper.getUserInfos());

		mListView = (ListView) findViewById(R.id.list_account);
		mAdapter = new AccountAdapter(context, infos);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final UserInfo info = mAdapter.getItem(position);
				Intent intent = new Intent();
				// The returned passport comes from getLapassport, while the row label shows
				// getPassport.
				intent.putExtra("passport", info.getLapassport());
				intent.putExtra("password", info.getPassword());
				setResult(1004, intent);
				finish();
			}
		});
	}

	private class AccountAdapter extends BaseObjectAdapter<UserInfo> {

		public AccountAdapter(Context context, List<UserInfo> dataList) {
			super(context, dataList);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.item_login_account,
						parent, false);
			ImageView mImageHead = ViewHolder.get(convertView,
					R.id.iv_headimage);

			TextView mTextLoginName = ViewHolder.get(convertView,
					R.id.txt_name);

			ImageView mImageDelete = ViewHolder.get(convertView,
					R.id.img_delete);
			final UserInfo userInfo = getItem(position);
			// The avatar is loaded only for a non-empty URL. Otherwise the row shows the default
			// logo, not the image a recycled row showed before.
			if (userInfo.getHead_url() != null
					&& userInfo.getHead_url().length() != 0) {
				ImageLoader.getInstance().displayImage(userInfo.getHead_url(),
						mImageHead, Config.options,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								// The loaded bitmap is set on the view again, but only when both
								// the view and the bitmap are present.
								if (view != null && loadedImage != null) {
									((ImageView) view)
											.setImageBitmap(loadedImage);
								}
							}
						});
			} else {
				ImageLoader.getInstance().cancelDisplayTask(mImageHead);
				mImageHead.setImageResource(R.drawable.ic_logo);
			}
			mTextLoginName.setText(userInfo.getPassport());

			mImageDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the row is bound, and each getView sets a new
					// listener, so a recycled row deletes the account it currently shows.
					UserInfo info = dataList.get(position);
					dbHelper.removeUserInfo(info);

					// Rather than one element being removed, the list is read again from the
					// database and handed to the adapter, so the screen matches what is stored.
					infos = dbHelper.getUserInfos();
					mAdapter.setDataList(infos);
					mAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}

}
