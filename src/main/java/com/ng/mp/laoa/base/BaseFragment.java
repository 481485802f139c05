/*
 * Base for fragments. It shares the lenient Jackson mapper and a toast helper that does nothing
 * while the fragment is detached.
 */
package com.ng.mp.laoa.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Fragment 基类：Jackson mapper（忽略未知字段）与 Toast
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * Same configuration as BaseActivity's mapper: unknown JSON fields are skipped instead of
	 * failing.
	 */
	protected ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	protected abstract void findView(View rootView);

	public void showShortToast(String text) {
		// getActivity() returns null before attach or after detach, so a late callback simply
		// shows no toast.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

}
