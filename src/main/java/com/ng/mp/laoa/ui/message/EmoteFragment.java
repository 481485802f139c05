/*
 * Shows one page of emoticons as a grid. The page's list of text entries arrives through the
 * fragment arguments and is read back in onCreate. A tap passes the entry's text to the hosting
 * BaseChatActivity's selectEmote, and an empty entry passes "delete" instead. The grid adapter
 * draws the last cell as the delete button. Every other cell draws the image found by the entry's
 * text in MPApplication.mEmoticons_CN_Id.
 */
package com.ng.mp.laoa.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseChatActivity;
import com.ng.mp.laoa.base.BaseFragment;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 表情
 * 
 */
public class EmoteFragment extends BaseFragment {

	private GridView mGridEmote;

	/**
	 * 每页20个表情
	 */
	private List<CharSequence> dataList;
	private EmoteGridAdapger mAdapger = null;

	/**
	 * The list goes into the arguments bundle, which the framework keeps when it recreates the
	 * fragment, and onCreate reads it back under the same "list" key.
	 */
	public static EmoteFragment newInstance(ArrayList<CharSequence> list) {
		EmoteFragment fragment = new EmoteFragment();
		Bundle bundle = new Bundle();
		bundle.putCharSequenceArrayList("list", list);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataList = getArguments().getCharSequenceArrayList("list");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rView = inflater.inflate(R.layout.fragment_emote, container, false);
		findView(rView);
		mAdapger = new EmoteGridAdapger(getActivity(), dataList);
		mGridEmote.setAdapter(mAdapger);
		mGridEmote.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes dataList by the grid position, which matches because the adapter was
				// built on this same list.
				final String text = dataList.get(position).toString();
				Context context = EmoteFragment.this.getActivity();
				// The trailing "delete" entry is not empty, so it passes "delete" through the
				// first branch. Either branch therefore sends the same string for delete.
				if (!TextUtils.isEmpty(text)) {
					// A host that is not a BaseChatActivity gets no callback, and the tap is
					// ignored.
					if (context instanceof BaseChatActivity) {
						((BaseChatActivity) EmoteFragment.this.getActivity()).selectEmote(text);
					}
				} else {
					if (context instanceof BaseChatActivity){
						((BaseChatActivity) EmoteFragment.this.getActivity()).selectEmote("delete");
					}
				}

			}
		});
		return rView;
	}

	@Override
	protected void findView(View rootView) {
		mGridEmote = (GridView) rootView.findViewById(R.id.emotionbar_gv_display);
	}

	private class EmoteGridAdapger extends BaseObjectAdapter<CharSequence> {

		public EmoteGridAdapger(Context context, List<CharSequence> dataList) {
			super(context, dataList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_emote, parent, false);
			}
			ImageView mIvImage = ViewHolder.get(convertView, R.id.emote_item_iv_image);
			// The last position always shows the delete icon, whatever its entry holds. With the
			// 21 entries from EmotePageAdapter this is position 20.
			if (position == dataList.size() - 1) { // 删除表情
				mIvImage.setImageResource(R.drawable.btn_delete_emoticon);
			} else {
				if (!getItem(position).equals("delete")) {
					// The image resource id is looked up by the emoticon's text.
					mIvImage.setImageResource(MPApplication.mEmoticons_CN_Id.get(getItem(position)));
				}

			}

			return convertView;
		}

	}

	public interface OnEmoteSelected {
		public void onSelected(String text);

		public void onDelete();
	}

}
