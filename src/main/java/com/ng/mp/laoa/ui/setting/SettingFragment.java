/*
 * Builds the settings tab, which shows the signed-in user's name, type, signature and avatar and
 * routes each settings row or button to its own activity. onCreateView inflates the layout and
 * then runs findView, addListener and initData in that order, because the later two use the views
 * the first one finds. Profile data comes from the application-wide user detail and is read once
 * per view creation. The avatar is loaded through Universal Image Loader with shared display
 * options and a first-display animation listener.
 */
package com.ng.mp.laoa.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseFragment;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.UserDetail;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.ng.mp.laoa.widget.ButtonItem;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

	private ButtonItem mBtnAbout;
	private ButtonItem mBtnFeedback;
	private ButtonItem mBtnProblem;
	private ButtonItem mBtnUpdate;
	private ButtonItem mBtnDescription;
	private ButtonItem mBtnNotice;
	private BootstrapButton mBtnCutover;
	private TextView mTextDescription;
	private TextView mTextName;
	private TextView mTextType;
	private ImageView mImageIcon;
	private UserDetail userDetail;

	/**
	 * Takes no arguments and stores none; the fragment reads all its data from MPApplication when
	 * its view is created.
	 */
	public static SettingFragment newInstance() {
		return new SettingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_setting, container,
				false);
		findView(rootView);
		addListener();
		initData();
		return rootView;
	}

	private void initData() {
		// With no user detail, the profile views keep whatever the layout defines. Nothing is
		// fetched here, so a later change to the user detail shows up only when the view is
		// created again.
		userDetail = MPApplication.getInstance().getUserDetail();
		if (userDetail != null) {
			mTextDescription.setText(userDetail.getUsignature());
			mTextName.setText(userDetail.getUname());
			mTextType.setText(userDetail.getUtype());
			// displayImage loads the avatar URL asynchronously into mImageIcon, applying
			// Config.options and the shared first-display listener.
			ImageLoader.getInstance().displayImage(userDetail.getUheadUrl(), mImageIcon, Config.options, AnimateFirstDisplayListener.getInstance());
		}
	}

	@Override
	protected void findView(View rootView) {
		mTextDescription = (TextView) rootView
				.findViewById(R.id.txt_description);
		mTextName = (TextView) rootView.findViewById(R.id.txt_name);
		mTextType = (TextView) rootView.findViewById(R.id.txt_type);
		mImageIcon = (ImageView) rootView.findViewById(R.id.img_icon);
		mBtnCutover = (BootstrapButton) rootView.findViewById(R.id.btn_cutover);
		mBtnUpdate = (ButtonItem) rootView.findViewById(R.id.btn_update);
		mBtnDescription = (ButtonItem) rootView
				.findViewById(R.id.btn_description);
		mBtnNotice = (ButtonItem) rootView
				.findViewById(R.id.btn_notice_setting);
		mBtnProblem = (ButtonItem) rootView.findViewById(R.id.btn_problem);
		mBtnAbout = (ButtonItem) rootView.findViewById(R.id.btn_about_me);
		mBtnFeedback = (ButtonItem) rootView.findViewById(R.id.btn_feedback);
	}

	/**
	 * This fragment is the single listener for all seven clickable views; onClick tells them apart
	 * by view id.
	 */
	private void addListener() {
		mBtnCutover.setOnClickListener(this);
		mBtnUpdate.setOnClickListener(this);
		mBtnDescription.setOnClickListener(this);
		mBtnNotice.setOnClickListener(this);
		mBtnProblem.setOnClickListener(this);
		mBtnAbout.setOnClickListener(this);
		mBtnFeedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each known id starts its activity with a fresh intent. btn_update has a listener but no
		// case here, so its click reaches default and does nothing.
		switch (v.getId()) {
		case R.id.btn_problem:
			intent = new Intent(getActivity(), FAQActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_cutover:
			intent = new Intent(getActivity(), ChangeAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_description:
			intent = new Intent(getActivity(), DescriptionActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_notice_setting:
			intent = new Intent(getActivity(), NoticeSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_about_me:
			intent = new Intent(getActivity(), AboutMeActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_feedback:
			intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
