/*
 * Builds a vertical stack of article previews for a multi-article message: the first entry becomes
 * a large head row and each later entry a smaller row, each with a title and a cover image loaded
 * asynchronously through the shared ImageLoader. Three entry points take three different item
 * models and build the same stack. setView and setViewForBroadcast open the item's content URL in
 * WebActivity when a row is tapped, while setArticlesView passes taps to an OnItemClickListener
 * instead. Each call rebuilds the whole stack, and a list with one item or none leaves it empty.
 */
package com.ng.mp.laoa.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.Article;
import com.ng.mp.laoa.model.ArticleMultiItem;
import com.ng.mp.laoa.model.BroadcastMultiItem;
import com.ng.mp.laoa.model.MMMessageArticle;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/***
 * 多图文view
 */
public class MulitMaterialView extends LinearLayout {

	/**
	 * Created in init(). Every row builder needs it, so init() must run in each constructor before
	 * any set call.
	 */
	private LayoutInflater mInflater;

	public MulitMaterialView(Context context) {

		super(context);
		mContext = context;
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MulitMaterialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * All children are cleared first, including the layout inflated in init(), so child indices
	 * match list positions: with three items the head goes to index 0 and the other two to indices
	 * 1 and 2.
	 */
	public void setView(List<MMMessageArticle> material) {
		this.removeAllViews();
		// A null, empty or single-item list returns right after the clear, so the view ends up
		// blank rather than showing one row.
		if (material == null || material.size() <= 1)
			return;
		addHeadView(material.get(0), 0);
		for (int i = 1; i < material.size(); i++) {
			addView(material.get(i), i);
		}
	}

	/**
	 * Context used to start WebActivity from row clicks. Every constructor sets it.
	 */
	private Context mContext;

	public MulitMaterialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Forces vertical orientation so the rows stack top to bottom whatever the XML says.
	 */
	private void init() {
		inflate(getContext(), R.layout.widget_mulit_material, this);
		mInflater = LayoutInflater.from(this.getContext());
		this.setOrientation(VERTICAL);
	}

	/**
	 * The row is inflated with attachToRoot false so it takes this LinearLayout's layout params,
	 * then it is inserted explicitly at the given position.
	 */
	private void addHeadView(final MMMessageArticle material, int position) {
		View view = mInflater.inflate(R.layout.item_multi_article_head, this,
				false);
		ImageView content = (ImageView) view.findViewById(R.id.img_content);
		TextView title = (TextView) view.findViewById(R.id.txt_title);
		// Loading is asynchronous. Every row builder passes options2 and the same first-display
		// listener, so all rows display their images the same way.
		ImageLoader.getInstance().displayImage(material.getCover(), content,
				Config.options2, AnimateFirstDisplayListener.getInstance());
		title.setText(material.getTitle());
		view.setClickable(true);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开webview
				Intent intent1 = new Intent(mContext, WebActivity.class);
				// The title extra is left empty, so only the URL identifies the page to open.
				intent1.putExtra("key_title", "");
				intent1.putExtra("key_url", material.getContentUrl());
				mContext.startActivity(intent1);
			}
		});
		addView(view, position);
	}

	private void addView(final MMMessageArticle article, int position) {
		View view = mInflater.inflate(R.layout.item_multi_article, this, false);
		ImageView content = (ImageView) view.findViewById(R.id.img_content);
		TextView title = (TextView) view.findViewById(R.id.txt_title);
		ImageLoader.getInstance().displayImage(article.getCover(), content,
				Config.options2, AnimateFirstDisplayListener.getInstance());
		title.setText(article.getTitle());
		view.setClickable(true);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开webview
				Intent intent1 = new Intent(mContext, WebActivity.class);
				intent1.putExtra("key_title", "");
				intent1.putExtra("key_url", article.getContentUrl());
				mContext.startActivity(intent1);
			}
		});
		addView(view, position);
	}

	/**
	 * Same layout and rules as setView, but for broadcast items, whose URL comes from
	 * getContent_url.
	 */
	public void setViewForBroadcast(List<BroadcastMultiItem> multiItems) {
		this.removeAllViews();
		if (multiItems == null || multiItems.size() <= 1)
			return;
		addHeadViewForBroadcast(multiItems.get(0), 0);
		for (int i = 1; i < multiItems.size(); i++) {
			addViewForBroadcast(multiItems.get(i), i);
		}
	}

	private void addHeadViewForBroadcast(final BroadcastMultiItem multiItem,
			int position) {
		View view = mInflater.inflate(R.layout.item_multi_article_head, this,
				false);
		ImageView content = (ImageView) view.findViewById(R.id.img_content);
		TextView title = (TextView) view.findViewById(R.id.txt_title);
		ImageLoader.getInstance().displayImage(multiItem.getCover(), content,
				Config.options2, AnimateFirstDisplayListener.getInstance());
		title.setText(multiItem.getTitle());
		view.setClickable(true);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开webview
				Intent intent1 = new Intent(mContext, WebActivity.class);
				intent1.putExtra("key_title", "");
				intent1.putExtra("key_url", multiItem.getContent_url());
				mContext.startActivity(intent1);
			}
		});
		addView(view, position);
	}

	private void addViewForBroadcast(final BroadcastMultiItem multiItem,
			int position) {
		View view = mInflater.inflate(R.layout.item_multi_article, this, false);
		ImageView content = (ImageView) view.findViewById(R.id.img_content);
		TextView title = (TextView) view.findViewById(R.id.txt_title);
		ImageLoader.getInstance().displayImage(multiItem.getCover(), content,
				Config.options2, AnimateFirstDisplayListener.getInstance());
		title.setText(multiItem.getTitle());
		view.setClickable(true);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开webview
				Intent intent1 = new Intent(mContext, WebActivity.class);
				intent1.putExtra("key_title", "");
				intent1.putExtra("key_url", multiItem.getContent_url());
				mContext.startActivity(intent1);
			}
		});
		addView(view, position);
	}

	/**
	 * articles must be non-null because its item list is read at once. A null item list, or one
	 * with a single entry or none, leaves the view empty.
	 */
	public void setArticlesView(Article articles) {
		this.removeAllViews();
		List<ArticleMultiItem> material = articles.getMulti_item();
		if (material == null || material.size() <= 1)
			return;
		addHeadViewForArticles(material.get(0), 0);
		for (int i = 1; i < material.size(); i++) {
			addViewForArtcles(material.get(i), i);
		}
	}
	
	private void addHeadViewForArticles(final ArticleMultiItem multiItem,
			int position) {
		View view = mInflater.inflate(R.layout.item_multi_article_head, this,
				false);
		ImageView content = (ImageView) view.findViewById(R.id.img_content);
		TextView title = (TextView) view.findViewById(R.id.txt_title);
		ImageLoader.getInstance().displayImage(multiItem.getCover(), content,
				Config.options2, AnimateFirstDisplayListener.getInstance());
		title.setText(multiItem.getTitle());
		// The listener is checked when the row is built, not when it is clicked.
		// setOnItemClickListener must therefore be called before setArticlesView, or these rows
		// get no click handler.
		if (onItemClickListener != null){
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onItemClickListener.onClick(multiItem);
				}
			});
		}
		addView(view, position);
	}

	private void addViewForArtcles(final ArticleMultiItem multiItem,
			int position) {
		View view = mInflater.inflate(R.layout.item_multi_article, this, false);
		ImageView content = (ImageView) view.findViewById(R.id.img_content);
		TextView title = (TextView) view.findViewById(R.id.txt_title);
		ImageLoader.getInstance().displayImage(multiItem.getCover(), content,
				Config.options2, AnimateFirstDisplayListener.getInstance());
		title.setText(multiItem.getTitle());
		if (onItemClickListener != null){
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onItemClickListener.onClick(multiItem);
				}
			});
		}
		addView(view, position);
	}
	
	/**
	 * Only the rows built by setArticlesView use this. The other two entry points always open
	 * WebActivity.
	 */
	private OnItemClickListener onItemClickListener;
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public interface OnItemClickListener{
		public void onClick(ArticleMultiItem item);
	}
}
