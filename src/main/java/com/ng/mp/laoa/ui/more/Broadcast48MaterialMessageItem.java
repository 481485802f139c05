/*
 * Renders an article-type broadcast message inside the base item's container. An article with
 * exactly one item gets a card showing cover, title, digest and time, and tapping it opens the
 * item's content URL in WebActivity. Any other item count, including zero, is handed to
 * MulitMaterialView.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.Article;
import com.ng.mp.laoa.model.ArticleMultiItem;
import com.ng.mp.laoa.model.Broadcast48Message;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.ng.mp.laoa.util.Utils;
import com.ng.mp.laoa.widget.MulitMaterialView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Broadcast48MaterialMessageItem extends Broadcast48MessageItem {
	public Broadcast48MaterialMessageItem(Broadcast48Message msg, Context context) {
		super(msg, context);
	}

	@Override
	protected void onInitViews() {
		Article article = mMsg.getArticle();
		View contentView = null;
		// Only a size of exactly 1 takes the card layout, so an empty item list falls through to
		// the multi-item view.
		if (article.getMulti_item().size() == 1) {
			contentView = mInflater.inflate(R.layout.message_singer_material, null);
			ImageView ImgContent = (ImageView) contentView.findViewById(R.id.img_content);
			TextView TXTDigest = (TextView) contentView.findViewById(R.id.txt_digest);
			TextView TXTTime = (TextView) contentView.findViewById(R.id.txt_time);
			TextView TXTTitle = (TextView) contentView.findViewById(R.id.txt_title);
			final ArticleMultiItem articleMultiItem = article.getMulti_item().get(0);
			TXTDigest.setText(articleMultiItem.getDigest());
			// The time comes from the message's start time, not from the article.
			TXTTime.setText(Utils.convertToData4(mMsg.getStartTime()));
			TXTTitle.setText(articleMultiItem.getTitle());
			ImageLoader.getInstance().displayImage(articleMultiItem.getCover(), ImgContent, Config.options2,
					AnimateFirstDisplayListener.getInstance());
			contentView.setClickable(true);
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WebActivity.class);
					// WebActivity gets an empty title and the item's content URL.
					intent.putExtra("key_title", "");
					intent.putExtra("key_url", articleMultiItem.getContent_url());
					mContext.startActivity(intent);
				}
			});
		} else {
			contentView = mInflater.inflate(R.layout.message_material, null);
			MulitMaterialView muMaterialView = (MulitMaterialView) contentView.findViewById(R.id.material_view);
			muMaterialView.setArticlesView(article);
		}
		mLayoutMessageContainer.addView(contentView);
	}

	/**
	 * Left empty because onInitViews has already filled in all the content.
	 */
	@Override
	protected void onFillMessage() {

	}

}
