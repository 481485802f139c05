/*
 * Shows a text-and-image (material) broadcast. A single article gets a card filled here with its
 * digest, time, title and cover, and a click on the card opens WebActivity with the article's
 * content URL. Any other number of articles is passed to MulitMaterialView. All the filling
 * happens in onInitViews, which the base class's initTextAndImage calls, so onFillMessage has
 * nothing to do.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.BroadcastMessage;
import com.ng.mp.laoa.model.BroadcastMultiItem;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.ng.mp.laoa.util.Utils;
import com.ng.mp.laoa.widget.MulitMaterialView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BroadcastMaterialMessageItem extends BroadcastMessageItem {

    public BroadcastMaterialMessageItem(BroadcastMessage msg, Context context) {
        super(msg, context);
    }

    @Override
    protected void onInitViews() {
        View view;
        List<BroadcastMultiItem> messageItems = mMsg.getMulti_item();
        // Only exactly one article uses the single card. An empty list and lists of two or more
        // both go to the multi-article layout.
        if (messageItems.size() == 1) {
            view = mInflater.inflate(R.layout.message_singer_material, null);
            ImageView ImgContent = (ImageView) view.findViewById(R.id.img_content);
            TextView TXTDigest = (TextView) view.findViewById(R.id.txt_digest);
            TextView TXTTime = (TextView) view.findViewById(R.id.txt_time);
            TextView TXTTitle = (TextView) view.findViewById(R.id.txt_title);

            final BroadcastMultiItem article = messageItems.get(0);
            TXTDigest.setText(article.getDigest());
            // date_time is passed to Utils.convertToData as a decimal string.
            TXTTime.setText(Utils.convertToData(mMsg.getDate_time() + ""));
            TXTTitle.setText(article.getTitle());
            ImageLoader.getInstance().displayImage(article.getCover(), ImgContent, Config.options2, AnimateFirstDisplayListener.getInstance());

            // The whole card is the click target, not just the image or title.
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    // The title extra is empty; only the URL is passed to WebActivity.
                    intent.putExtra("key_title", "");
                    intent.putExtra("key_url", article.getContent_url());
                    mContext.startActivity(intent);
                }
            });
        } else {
            view = mInflater.inflate(R.layout.message_material, null);
            MulitMaterialView mulitMaterialView = (MulitMaterialView) view.findViewById(R.id.material_view);
            // The list is passed unchanged, so MulitMaterialView builds the multi-article view
            // from it.
            mulitMaterialView.setViewForBroadcast(messageItems);
        }
        mLayoutMessageContainer.addView(view);
    }

    /**
     * Left empty because onInitViews has already filled everything. fillContent still calls this
     * for material messages.
     */
    @Override
    protected void onFillMessage() {

    }
}
