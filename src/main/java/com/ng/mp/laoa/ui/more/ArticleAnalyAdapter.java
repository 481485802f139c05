/*
 * Binds each ArticleCount to a row of the statistics list: a time, a title and nine figures taken
 * in order from the item's index list. Rows are reused through convertView, and their child views
 * are fetched by id with ViewHolder.get.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.base.ViewHolder;
import com.ng.mp.laoa.model.ArticleCount;

import java.util.List;

public class ArticleAnalyAdapter extends BaseObjectAdapter<ArticleCount>
{

	public ArticleAnalyAdapter(Context context, List<ArticleCount> dataList)
	{
		super(context, dataList);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		// Inflate only when the list has no row to reuse; a recycled row already holds every text
		// view used below.
		if (convertView == null)
		{
			convertView = inflater
					.inflate(R.layout.item_article_count, parent, false);
		}

		TextView mTextTime = ViewHolder.get(convertView, R.id.txt_time);
		TextView mTextName = ViewHolder.get(convertView, R.id.txt_title);
		TextView mTextIndex1 = ViewHolder.get(convertView, R.id.txt_index1);
		TextView mTextIndex2 = ViewHolder.get(convertView, R.id.txt_index2);
		TextView mTextIndex3 = ViewHolder.get(convertView, R.id.txt_index3);
		TextView mTextIndex4 = ViewHolder.get(convertView, R.id.txt_index4);
		TextView mTextIndex5 = ViewHolder.get(convertView, R.id.txt_index5);
		TextView mTextIndex6 = ViewHolder.get(convertView, R.id.txt_index6);
		TextView mTextIndex7 = ViewHolder.get(convertView, R.id.txt_index7);
		TextView mTextIndex8 = ViewHolder.get(convertView, R.id.txt_index8);
		TextView mTextIndex9 = ViewHolder.get(convertView, R.id.txt_index9);

		final ArticleCount analy = getItem(position);
		mTextTime.setText(analy.getTime());
		mTextName.setText(analy.getTitle());
		// The index list must hold at least nine entries, or get throws and the row cannot be
		// drawn. Entry 0 goes to txt_index1 and entry 8 to txt_index9.
		mTextIndex1.setText(analy.getIndex().get(0));
		mTextIndex2.setText(analy.getIndex().get(1));
		mTextIndex3.setText(analy.getIndex().get(2));
		mTextIndex4.setText(analy.getIndex().get(3));
		mTextIndex5.setText(analy.getIndex().get(4));
		mTextIndex6.setText(analy.getIndex().get(5));
		mTextIndex7.setText(analy.getIndex().get(6));
		mTextIndex8.setText(analy.getIndex().get(7));
		mTextIndex9.setText(analy.getIndex().get(8));

		return convertView;
	}

}
