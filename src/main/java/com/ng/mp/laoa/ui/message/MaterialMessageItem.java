/*
 * Shows a material message inside a row built by MessageItem. onInitViews chooses a layout by
 * article count, fills it and adds it to mLayoutMessageContainer. onFillMessage is empty, so all
 * content is set during view initialisation.
 */
package com.ng.mp.laoa.ui.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.FansModel;
import com.ng.mp.laoa.model.MMMessageArticle;
import com.ng.mp.laoa.model.MPMessage;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.ng.mp.laoa.util.Utils;
import com.ng.mp.laoa.widget.MulitMaterialView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MaterialMessageItem extends MessageItem {
	
	private MPMessage message;

	public MaterialMessageItem(MPMessage msg, Context context,
			FansModel user) {
		super(msg, context, user);
		this.message = msg;
	}

	@Override
	protected void onInitViews() {
		List<MMMessageArticle> messageArticles = message.getMessageArticles();
		View view;
		// A single article gets a tappable card; any other count, including zero, goes to
		// MulitMaterialView with the whole list.
		if(messageArticles.size() == 1) {
			view = mInflater.inflate(R.layout.message_singer_material, null);
			ImageView ImgContent =  (ImageView)view.findViewById(R.id.img_content);
			TextView TXTDigest = (TextView)view.findViewById(R.id.txt_digest);
			TextView TXTTime = (TextView)view.findViewById(R.id.txt_time);
			TextView TXTTitle = (TextView)view.findViewById(R.id.txt_title);
			// Declared final so the click listener below can capture it and open that article's
			// content URL.
			final MMMessageArticle article = messageArticles.get(0);
			TXTDigest.setText(article.getDigest());
			// The card's time comes from the message itself, not from the article.
			TXTTime.setText(Utils.convertToData(mMsg.getDataTime()));
			TXTTitle.setText(article.getTitle());
			ImageLoader.getInstance().displayImage(article.getCover(), ImgContent, Config.options2, AnimateFirstDisplayListener.getInstance());
			view.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens WebActivity with an empty title and the article's content URL under
					// the keys it reads.
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("key_title", "");
					intent.putExtra("key_url", article.getContentUrl());
					mContext.startActivity(intent);
				}
			});
		} else {
			view = mInflater.inflate(R.layout.message_material, null);
			MulitMaterialView mulitMaterialView = (MulitMaterialView)view.findViewById(R.id.material_view);
			mulitMaterialView.setView(messageArticles);
		}
		mLayoutMessageContainer.addView(view);
	}

	@Override
	protected void onFillMessage() {
	}

}
