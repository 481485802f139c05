/*
 * Renders Article rows in two layouts, chosen by how many multi items an article holds. With
 * exactly one item, the row is a card showing cover, title, digest and time. With any other count,
 * a MulitMaterialView draws the whole article. getItemViewType picks the layout, and getView
 * inflates a new row or reuses one along with the holder kept in its tag.
 */
package com.ng.mp.laoa.ui.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.Article;
import com.ng.mp.laoa.model.ArticleMultiItem;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.ng.mp.laoa.util.Utils;
import com.ng.mp.laoa.widget.MulitMaterialView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MaterialAdapter extends BaseObjectAdapter<Article> {
	private static final int TYPE_SINGER_ARTICLE = 0;
	private static final int TYPE_MULTI_ARTICLE = 1;
	public MaterialAdapter(Context context, List<Article> dataList) {
		super(context, dataList);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SingerArticleHolder singerHolder = null;
		MultiArticleHolder multiHolder = null;
		Article articles = getItem(position);
		int viewType = getItemViewType(position);
		// A new row gets a holder stored as its tag, so the findViewById lookups run once per row
		// instead of on every bind.
		if(convertView == null) {
			if(viewType == TYPE_SINGER_ARTICLE) {
				convertView = inflater.inflate(R.layout.item_singer_article, parent, false);
				singerHolder = new SingerArticleHolder();
				singerHolder.content = (ImageView) convertView.findViewById(R.id.img_content);
				singerHolder.digest = (TextView) convertView.findViewById(R.id.txt_digest);
				singerHolder.time = (TextView) convertView.findViewById(R.id.txt_time);
				singerHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
				convertView.setTag(singerHolder);
			} else if(viewType == TYPE_MULTI_ARTICLE) {
				convertView = inflater.inflate(R.layout.item_material, parent, false);
				multiHolder = new MultiArticleHolder();
				multiHolder.materialView = (MulitMaterialView) convertView.findViewById(R.id.material_view);
				convertView.setTag(multiHolder);
			}
		} else {
			if(viewType == TYPE_SINGER_ARTICLE) {
				singerHolder = (SingerArticleHolder) convertView.getTag();
			} else if(viewType == TYPE_MULTI_ARTICLE) {
				multiHolder = (MultiArticleHolder) convertView.getTag();
			}
		}
		if(viewType == TYPE_SINGER_ARTICLE) {
			// The card takes title, digest and cover from the first multi item, but its time from
			// the article's create_time, appended to an empty string before conversion.
			ArticleMultiItem article = articles.getMulti_item().get(0);
			singerHolder.time.setText(Utils.convertToData(articles.getCreate_time()+""));
			singerHolder.title.setText(article.getTitle());
			singerHolder.digest.setText(article.getDigest());
			ImageLoader.getInstance().displayImage(article.getCover(), singerHolder.content, Config.options2, AnimateFirstDisplayListener.getInstance());
		} else if(viewType == TYPE_MULTI_ARTICLE) {
			multiHolder.materialView.setArticlesView(articles);
		}
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only a count of exactly 1 yields the single card; an article with zero or several items
		// gets the multi layout.
		return getItem(position).getMulti_item().size() == 1 ? TYPE_SINGER_ARTICLE : TYPE_MULTI_ARTICLE;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0 and 1), since the list keeps separate
		// recycling pools per type.
		return 2;
	}
	
	private static class SingerArticleHolder {
		ImageView content;
		TextView title;
		TextView time;
		TextView digest;
	}
	
	private static class MultiArticleHolder {
		MulitMaterialView materialView;
	}
}
