/*
 * Renders the article list with two row layouts and offers view, edit and delete actions for each
 * article. getItemViewType picks the single layout when an article has exactly one multi_item, and
 * the multi layout otherwise. getView inflates or reuses a row, caches its views in a holder
 * stored as the view tag, and fills it. Tapping a single row, or a sub-item of a multi row, opens
 * showMoreDialog. That dialog starts WebActivity to view, starts ArticleManagerActivity to edit,
 * or asks for confirmation before calling APIArticle.deleteArticle and reloading the host list.
 */
package com.ng.mp.laoa.ui.more;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.base.BaseObjectAdapter;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.dialog.BaseDialog;
import com.ng.mp.laoa.dialog.SimpleListDialog;
import com.ng.mp.laoa.dialog.SimpleListDialogAdapter;
import com.ng.mp.laoa.model.Article;
import com.ng.mp.laoa.model.ArticleMultiItem;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIArticle;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.util.AnimateFirstDisplayListener;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.util.Utils;
import com.ng.mp.laoa.widget.MulitMaterialView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListAdapter extends BaseObjectAdapter<Article>
{
	
	public static final int TYPE_SINGER_ARTICLE = 0;
	public static final int TYPE_MULTI_ARTICLE = 1;
	
	public ArticleListAdapter(Context context, List<Article> dataList)
	{
		super(context, dataList);
	}
	
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		// Only the holder that matches the row type is set; the other stays null and is never
		// read.
		SingerArticleHolder singerHolder = null;
		MultiArticleHolder multiHolder = null;
		
		final Article article = getItem(pos);
		
		int viewType = getItemViewType(pos);
		if (convertView == null)
		{
			if (viewType == TYPE_SINGER_ARTICLE)
			{
				convertView = inflater.inflate(R.layout.item_singer_article,
						parent, false);
				singerHolder = new SingerArticleHolder();
				singerHolder.content = (ImageView) convertView
						.findViewById(R.id.img_content);
				singerHolder.digest = (TextView) convertView
						.findViewById(R.id.txt_digest);
				singerHolder.time = (TextView) convertView
						.findViewById(R.id.txt_time);
				singerHolder.title = (TextView) convertView
						.findViewById(R.id.txt_title);
				convertView.setTag(singerHolder);
			}
			else if (viewType == TYPE_MULTI_ARTICLE)
			{
				convertView = inflater.inflate(R.layout.item_material, parent,
						false);
				multiHolder = new MultiArticleHolder();
				multiHolder.materialView = (MulitMaterialView) convertView
						.findViewById(R.id.material_view);
				
				convertView.setTag(multiHolder);
			}
		}
		else
		{
			// Because getViewTypeCount reports two types, the ListView only passes back a
			// convertView inflated for the same type, so the tag holds the matching holder.
			if (viewType == TYPE_SINGER_ARTICLE)
				singerHolder = (SingerArticleHolder) convertView.getTag();
			else if (viewType == TYPE_MULTI_ARTICLE)
				multiHolder = (MultiArticleHolder) convertView.getTag();
		}
		
		if (viewType == TYPE_SINGER_ARTICLE)
		{
			// Single rows take their title, digest and cover from the only multi_item, but the
			// time from the article itself. create_time is turned into a string before formatting.
			ArticleMultiItem multiItem = article.getMulti_item().get(0);
			singerHolder.time
					.setText(Utils.convertToData(article.getCreate_time()
							+ ""));
			singerHolder.title.setText(multiItem.getTitle());
			singerHolder.digest.setText(multiItem.getDigest());
			ImageLoader.getInstance().displayImage(multiItem.getCover(),
					singerHolder.content, Config.options2,
					AnimateFirstDisplayListener.getInstance());
			
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A null item tells showMoreDialog to use the article's own url, title and
					// image.
					showMoreDialog(article, null);
				}
			});
		}
		else if (viewType == TYPE_MULTI_ARTICLE)
		{
			
			// The listener is set on every bind, so a recycled view reports clicks for the article
			// it now shows, not the one it was first inflated for.
			multiHolder.materialView
					.setOnItemClickListener(new MulitMaterialView.OnItemClickListener()
					{
						
						@Override
						public void onClick(ArticleMultiItem articleMultiItem)
						{
							showMoreDialog(article, articleMultiItem);
						}
					});
			multiHolder.materialView.setArticlesView(article);
		}
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		Article article = getItem(position);
		// An article with zero items also counts as multi, so the single branch's get(0) only ever
		// runs on a one-item list.
		return article.getMulti_item().size() == 1 ? TYPE_SINGER_ARTICLE
				: TYPE_MULTI_ARTICLE;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Must match the distinct values getItemViewType returns, 0 and 1, so the ListView keeps a
		// separate recycle pool for each.
		return 2;
	}
	
	private void showMoreDialog(final Article article,
			final ArticleMultiItem articleMultiItem)
	{
		// Dialog positions follow this order: 0 views, 1 edits, and any other position deletes.
		List<String> datas = new ArrayList<String>();
		datas.add("查看");
		datas.add("修改");
		datas.add("删除");
		SimpleListDialog mSimpleListDialog = new SimpleListDialog(this.context);
		mSimpleListDialog.setTitle("修改");
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(context, datas));
		mSimpleListDialog
				.setOnSimpleListItemClickListener(new SimpleListDialog.OnSimpleListItemClickListener()
				{
					
					@Override
					public void onItemClick(int position)
					{
						if (position == 0)
						{
							Intent intent = new Intent(
									ArticleListAdapter.this.context,
									WebActivity.class);
							intent.putExtra("has_share", true);
							intent.putExtra("use_cache", false);
							// A sub-item chosen in a multi row supplies its own link, title and
							// cover; otherwise the article-level fields are used.
							if (articleMultiItem != null)
							{
								intent.putExtra("key_url",
										articleMultiItem.getContent_url());
								intent.putExtra("key_title",
										articleMultiItem.getTitle());
								intent.putExtra("key_head_url",
										articleMultiItem.getCover());
							}
							else
							{
								intent.putExtra("key_url",
										article.getContent_url());
								intent.putExtra("key_title",
										article.getTitle());
								intent.putExtra("key_head_url",
										article.getImg_url());
							}
							ArticleListAdapter.this.context
									.startActivity(intent);
						}
						else if (position == 1)
						{
							Intent intent = new Intent(
									ArticleListAdapter.this.context,
									ArticleManagerActivity.class);
							// Passing Article as an extra only compiles if Article is Serializable
							// or Parcelable. The cast requires the adapter's context to be an
							// Activity. ArticleListActivity answers this request code by reloading.
							intent.putExtra("key_article", article);
							((BaseActivity) ArticleListAdapter.this.context)
									.startActivityForResult(intent, ArticleManagerActivity.CREATE_OR_UPDATE_SUCCESS);
						}
						else
						{
							// Deletion asks for confirmation first, and only the positive button
							// sends the request.
							BaseDialog
									.getDialog(
											ArticleListAdapter.this.context,
											"删除图文",
											"确定要删除该图文吗？",
											"确定",
											new DialogInterface.OnClickListener()
											{
												
												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													
													((BaseActivity) ArticleListAdapter.this.context)
															.showLoadingDialog("正在删除");
													// The whole article is deleted by its app_id, even
													// when the dialog was opened from one sub-item of a
													// multi row.
													APIArticle
															.deleteArticle(
																	article.getApp_id()
																			+ "",
																	new HttpJsonDataHandler(
																			ArticleListAdapter.this.context)
																	{
																		
																		@Override
																		public void recvData(
																				JSONObject jsonObject,
																				Object backCode)
																				throws JSONException,
																				JsonParseException,
																				JsonMappingException,
																				IOException
																		{
																			int ret = BeJsonUtil
																					.getRet(jsonObject);
																			// A ret of 0 means success. The host, which must be
																			// an ArticleListActivity here, then reloads from
																			// page 0 through onPullDownToRefresh, which ignores
																			// its argument. Any other ret shows the server's
																			// message and leaves the list unchanged.
																			if (ret == 0)
																			{
																				((BaseActivity) ArticleListAdapter.this.context)
																						.showShortToast("删除成功");
																				((ArticleListActivity) ArticleListAdapter.this.context)
																						.onPullDownToRefresh(null);
																			}
																			else
																			{
																				((BaseActivity) ArticleListAdapter.this.context)
																						.showShortToast(BeJsonUtil
																								.getMsg(jsonObject));
																			}
																		}
																		
																		// Closes the loading dialog opened before the
																		// request.
																		@Override
																		public void onFinish()
																		{
																			((BaseActivity) ArticleListAdapter.this.context)
																					.dismissLoadingDialog();
																		}
																	});
													// Closes the confirmation right away, without
													// waiting for the delete response.
													dialog.dismiss();
												}
											},
											"取消",
											new DialogInterface.OnClickListener()
											{
												
												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													dialog.dismiss();
												}
											}).show();
						}
					}
				});
		mSimpleListDialog.show();
	}
	
	/**
	 * Caches the four views of a single-article row so rebinding skips findViewById.
	 */
	private static class SingerArticleHolder
	{
		ImageView content;
		TextView title;
		TextView time;
		TextView digest;
	}
	
	/**
	 * Holds the one composite view of a multi-article row.
	 */
	private static class MultiArticleHolder
	{
		MulitMaterialView materialView;
	}
}
