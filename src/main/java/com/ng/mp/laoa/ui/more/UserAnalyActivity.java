/*
 * Shows a list of daily user statistics, reading today's list from a per-day file on disk when it
 * exists and otherwise fetching it from the network. onCreate calls getUserAnalies, and calls
 * loadData only when that returns null; loadData parses the "list_user" array from the response.
 * Both paths fill the single analies list that the adapter also holds, and then notify the
 * adapter. onPause writes that list back through saveUserAnalies, so a later visit on the same day
 * reads the file instead of calling the network. Both file methods build the same path from the
 * storage directory, the user's unique tag and today's yyyy-MM-dd date.
 */
package com.ng.mp.laoa.ui.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.model.UserAnaly;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICount;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.util.MTAEventImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAnalyActivity extends BaseActivity {

	/**
	 * Supplies the storage directory that the cache path is built under.
	 */
	private FileUtils fileUtils;

	private ListView mListView;
	private FrameLayout mFrameLayout;
	/**
	 * The same instance is handed to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<UserAnaly> analies = new ArrayList<UserAnaly>();
	private UserAnalyAdapter mAdapter;
	/**
	 * Taken from the application; when null, both cache methods return early and the data comes
	 * from the network each time.
	 */
	private UserDetail userDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MTAEventImpl.userAnalyEvent(context);
		setContentView(R.layout.activity_user_analy);
		fileUtils = FileUtils.getInstance(context);
		userDetail = MPApplication.getInstance().getUserDetail();
		mListView = (ListView) findViewById(R.id.chart_user);
		mFrameLayout = (FrameLayout) findViewById(R.id.player_progressBar);
		// The header uses the same row layout, item_user_analy, as every data row, inflated with
		// no parent.
		View headView = LayoutInflater.from(context).inflate(
				R.layout.item_user_analy, null);
		mListView.addHeaderView(headView);
		mAdapter = new UserAnalyAdapter(context, analies);
		mListView.setAdapter(mAdapter);
		// Use today's cached statistics if present, otherwise fetch them
		List<UserAnaly> fileUserAnalies = getUserAnalies();
		// The progress frame is hidden here only when the file is found; otherwise it stays until
		// recvData runs.
		if (fileUserAnalies != null) {
			analies.clear();
			analies.addAll(fileUserAnalies);
			mFrameLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		} else
			loadData();
	}

	private void loadData() {
		// recvData expects a "list_user" array; getJSONArray throws JSONException if the key is
		// absent.
		APICount.getUserCount(new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode)
					throws JsonParseException, JsonMappingException,
					IOException, JSONException {
				mFrameLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// A List<UserAnaly> type makes Jackson build UserAnaly elements rather than
				// generic maps.
				JavaType javaType = mapper.getTypeFactory()
						.constructParametricType(List.class, UserAnaly.class);
				List<UserAnaly> netUserAnalies = mapper
						.readValue(jsonObject.getJSONArray("list_user")
								.toString(), javaType);
				// Appending is safe because loadData runs only when the file was not found, and
				// the list is still empty then.
				analies.addAll(netUserAnalies);
				mAdapter.notifyDataSetChanged();
			}

		});
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// An empty list is never saved; a saved empty file would be read back as non-null and stop
		// onCreate from fetching for the rest of that day.
		if (analies != null && analies.size() != 0)
			saveUserAnalies();
	}

	/**
	 * Writes to <storage>/<unique tag>/<yyyy-MM-dd>, replacing any earlier file for the same day.
	 * IO errors are only printed, and the list on screen is unaffected. Without a user detail there
	 * is no tag to file it under, and nothing is written.
	 */
	private void saveUserAnalies() {
		if (userDetail == null)
			return;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			String reportDate = sdf.format(new Date(System.currentTimeMillis()));
			String path = fileUtils.getStorageDirectory() + File.separator
					+ userDetail.getUuniqueTag() + File.separator + reportDate;
			// The directory is created first because FileOutputStream does not create missing
			// parent directories.
			File fileDir = new File(fileUtils.getStorageDirectory()
					+ File.separator + userDetail.getUuniqueTag());
			if (!fileDir.exists())
				fileDir.mkdirs();
			fos = new FileOutputStream(path);
			oos = new ObjectOutputStream(fos);
			// Serializes the whole list; if an element cannot be serialized, the
			// NotSerializableException (an IOException) ends in the catch below.
			oos.writeObject(analies);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private List<UserAnaly> getUserAnalies() {
		List<UserAnaly> userAnalies = null;
		if (userDetail == null)
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			// The date comes from the default locale's calendar day, so on the first visit after
			// midnight no file is found and the data is fetched again.
			String reportDate = sdf.format(new Date(System.currentTimeMillis()));
			String path = fileUtils.getStorageDirectory() + File.separator
					+ userDetail.getUuniqueTag() + File.separator + reportDate;
			fis = new FileInputStream(path);
			ois = new ObjectInputStream(fis);
			userAnalies = (List<UserAnaly>) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return userAnalies;
	}
}
