/*
 * Shows a single top news item as a fragment. newInstance puts the item into the arguments,
 * onCreate reads it back, and onCreateView fills the title and image of the fragment_top_news_item
 * layout. The root view is made focusable and gets this fragment as its click listener.
 */
package com.ng.mp.laoa.ui.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseFragment;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.AppnewsCategoryItem;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TopAppnewsItemFragment extends BaseFragment implements View.OnClickListener {

    public static TopAppnewsItemFragment newInstance(AppnewsCategoryItem appnewsCategoryItem) {
        TopAppnewsItemFragment fragment = new TopAppnewsItemFragment();
        Bundle bundle = new Bundle();
        // This key has to match the one read back in onCreate.
        bundle.putParcelable("appnewsCategoryItem", appnewsCategoryItem);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    private AppnewsCategoryItem appnewsCategoryItem;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appnewsCategoryItem = getArguments().getParcelable(
                "appnewsCategoryItem");
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View rootView = inflater.inflate(R.layout.fragment_top_news_item, container, false);
        
        TextView mTextTitle = (TextView) rootView.findViewById(R.id.txt_title);
        ImageView mImage = (ImageView) rootView.findViewById(R.id.img_content);
        
        mTextTitle.setText(appnewsCategoryItem.getTitle());
        // Loads with Config.options, while the pager adapter's pages of the same layout use
        // Config.options2.
        ImageLoader.getInstance().displayImage(
                appnewsCategoryItem.getImageUrl(), mImage,
                Config.options, AnimateFirstDisplayListener.getInstance());
        
        rootView.setFocusable(true);
        
        rootView.setOnClickListener(this);
        
        return rootView;
    }

    @Override
    protected void findView(View rootView) {
        
    }

    @Override
    public void onClick(View v) {
        
    }

}
