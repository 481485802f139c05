/*
 * Pages through a category's top news items in a ViewPager with one inflated view per item;
 * tapping a page opens that item's link in WebActivity. instantiateItem builds the page and adds
 * it to the container, and destroyItem removes it. isViewFromObject matches them because the page
 * view itself is the key object. getItemPosition returns POSITION_NONE, so notifyDataSetChanged
 * makes the pager drop and rebuild every page.
 */
package com.ng.mp.laoa.ui.news;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.AppnewsCategoryItem;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIMore;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopAppnewsItemAdapter extends PagerAdapter {

    /**
     * Keeps the caller's list by reference, so getCount and instantiateItem see its current
     * contents.
     */
    private List<AppnewsCategoryItem> appnewsCategoryItems = new ArrayList<AppnewsCategoryItem>();
    private LayoutInflater mInflater;
    private Context mContext;
    
    public TopAppnewsItemAdapter(Context context, List<AppnewsCategoryItem> appnewsCategoryItems) {
        this.appnewsCategoryItems = appnewsCategoryItems;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager asks only for positions 0 to getCount()-1, which keeps this lookup inside the
        // list.
        final AppnewsCategoryItem appnewsCategoryItem = appnewsCategoryItems.get(position);
        
        View rootView = mInflater.inflate(R.layout.fragment_top_news_item, container, false);
        
        TextView mTextTitle = (TextView) rootView.findViewById(R.id.txt_title);
        ImageView mImage = (ImageView) rootView.findViewById(R.id.img_content);
        
        mTextTitle.setText(appnewsCategoryItem.getTitle());
        ImageLoader.getInstance().displayImage(
                appnewsCategoryItem.getImageUrl(), mImage,
                Config.options2, AnimateFirstDisplayListener.getInstance());
        
        rootView.setFocusable(true);
        
        // The page view has to be added to the container here, because the pager does not add the
        // returned object itself.
        container.addView(rootView);
        
        rootView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Counts the view with the server, then starts WebActivity from the context given
                // at construction.
                APIMore.updateViewCount(appnewsCategoryItem.getId(), new HttpJsonDataHandler(mContext));
                
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("key_url", appnewsCategoryItem.getLinkUrl());
                intent.putExtra("key_title", appnewsCategoryItem.getTitle());
                intent.putExtra("has_share", true);
                intent.putExtra("key_head_url", appnewsCategoryItem.getImageUrl());
                mContext.startActivity(intent);
            }
        });
        
        return rootView;
    }
    
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    
    @Override
    public int getCount() {
        return appnewsCategoryItems.size();
    }

}
