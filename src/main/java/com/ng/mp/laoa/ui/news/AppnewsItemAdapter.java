/*
 * Adapts a news category to a list whose first row is a banner of top items and whose other rows
 * are ordinary news entries. getCount adds one for that banner row, getItemViewType marks position
 * 0 as the head type, and getItem shifts positions down by one so that row 1 maps to the first
 * news item. The head row builds a ViewPager over the top items with a TopAppnewsItemAdapter and
 * ties a page indicator to it. When there are no top items it becomes an empty View instead.
 */
package com.ng.mp.laoa.ui.news;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.AppnewsCategoryItem;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AppnewsItemAdapter extends BaseObjectAdapter<AppnewsCategoryItem> {

    /**
     * Top items for the head row's pager; the constructor replaces this default with the caller's
     * list, which may be null.
     */
    private List<AppnewsCategoryItem> topAppnewsCategoryItems = new ArrayList<AppnewsCategoryItem>();
    
    public AppnewsItemAdapter(Context context, List<AppnewsCategoryItem> appnewsCategoryItems, List<AppnewsCategoryItem> topAppnewsCategoryItems, FragmentManager fragmentManager) {
        super(context, appnewsCategoryItems);
        this.topAppnewsCategoryItems = topAppnewsCategoryItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Only normal rows are inflated here and reuse recycled views; the head row is built
        // further down.
        if (convertView == null
                && type == TYPE_NORMAL) {
            convertView = inflater.inflate(R.layout.item_news_item, parent, false);
        }
        
        if (type == TYPE_NORMAL) {
            TextView textTitle = (TextView) convertView.findViewById(R.id.txt_title);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.img_head);
            
            AppnewsCategoryItem appnewsCategoryItem = getItem(position);
            textTitle.setText(appnewsCategoryItem.getTitle());
            
            ImageLoader.getInstance().displayImage(
                    appnewsCategoryItem.getImageUrl(),
                    imageView, 
                    Config.options2,
                    AnimateFirstDisplayListener.getInstance());
            
        } else {
            // With no top items the head row is a plain empty View, so the list shows no banner.
            if (topAppnewsCategoryItems == null
                    || topAppnewsCategoryItems.size() == 0) {
                convertView = new View(context);
                return convertView;
            }
            // The head row is inflated fresh each time it is bound, ignoring any convertView, and
            // gets a new pager adapter over the current top list.
            convertView = inflater.inflate(R.layout.item_news_item_head, parent, false);
            ViewPager mPager = (ViewPager) convertView.findViewById(R.id.pager);
            TopAppnewsItemAdapter topRecommentAdapter= new TopAppnewsItemAdapter(context, topAppnewsCategoryItems);
            mPager.setAdapter(topRecommentAdapter);
            
            PageIndicator mIndicator = (PageIndicator) convertView.findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);
            mIndicator.notifyDataSetChanged();
        }
        
        return convertView;
    }
    
    @Override
    public int getCount() {
        // One extra row for the head: with 10 news items the list reports 11 rows.
        return super.getCount() + 1;
    }
    
    @Override
    public AppnewsCategoryItem getItem(int position) {
        // Meaningful for positions 1 and up only: row 3 returns news item 2.
        return super.getItem(position - 1);
    }
    
    private static final int TYPE_HEAD = 0,
                             TYPE_NORMAL = 1;
    
    @Override
    public int getViewTypeCount() {
        // Two view types, so the list keeps recycled head rows and normal rows in separate pools.
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_NORMAL;
    }
    

}
