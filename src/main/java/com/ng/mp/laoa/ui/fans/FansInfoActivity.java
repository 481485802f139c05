/*
 * Shows one fan's profile: it fetches the user's info by fakeid, maps the "user_info" object into
 * a FansModel and fills the text views and avatar from it. initView runs once with an empty model
 * during onCreate and again when the data arrives. Tapping a loaded avatar saves its bitmap to a
 * file and opens that file in ImageBrowserActivity.
 */
package com.ng.mp.laoa.ui.fans;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.define.Config;
import com.ng.mp.laoa.model.FansModel;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIStream;
import com.ng.mp.laoa.net.api.APIUser;
import com.ng.mp.laoa.ui.common.ImageBrowserActivity;
import com.ng.mp.laoa.util.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FansInfoActivity extends BaseActivity {
	
	private ImageView mImageIcon;
	private TextView mTextSignature;
	private TextView mTextSex;
	private TextView mTextProvince;
	private TextView mTextNick_name;
	private TextView mTextCountry;
	private TextView mTextCity;
	
	/**
	 * Starts as an empty model so the first initView call has something to read; it is replaced by
	 * the parsed server response.
	 */
	private FansModel fansModel = new  FansModel();
	
	private String fakeid;
	
	/**
	 * Intent key the caller uses to pass the fan's id.
	 */
	public final static String KEY_FAKEID = "fakeid";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_info);
		findView();
		initView();
		fakeid = getIntent().getStringExtra(KEY_FAKEID);
		loadData();
	}
	@Override
	protected void findView() {
		mTextCity = (TextView) findViewById(R.id.txt_city);
		mTextCountry= (TextView) findViewById(R.id.txt_country);
		mTextNick_name= (TextView) findViewById(R.id.txt_name);
		mTextProvince= (TextView) findViewById(R.id.txt_province);
		mTextSex= (TextView) findViewById(R.id.txt_sex);
		mTextSignature= (TextView) findViewById(R.id.txt_signature);
		mImageIcon = (ImageView) findViewById(R.id.img_icon);
		
	}
	private void initView(){
		mTextCity.setText(fansModel.getCity());
		mTextCountry.setText(fansModel.getCountry());
		mTextNick_name.setText(fansModel.getNick_name());
		mTextProvince.setText(fansModel.getProvince());
		// Gender 1 shows 男; any other value, including 0 from the empty model, shows 女.
		String sex = fansModel.getGender()==1?"男":"女";
		mTextSex.setText(sex);
		mTextSignature.setText(fansModel.getSignature());
		// The avatar URL is derived from fakeid through APIStream, not from a field of the model.
		String url = APIStream.getHeadImage(fakeid+"");
		ImageLoader.getInstance().displayImage(url, mImageIcon, Config.options,new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The listener sets the bitmap itself once it has loaded, and ignores a missing
				// view or image.
				if(view != null && loadedImage != null){
					((ImageView)view).setImageBitmap(loadedImage);
				}
			}
		});
		mImageIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Drawable drawable = mImageIcon.getDrawable();
				// Only a real bitmap can be saved; a placeholder of another Drawable type makes
				// the tap do nothing.
				if (drawable != null && drawable instanceof BitmapDrawable) {
					Intent intent = new Intent(context,
							ImageBrowserActivity.class);
					intent.putExtra("image_type", "image_photo");
					// On a save failure the stack trace is printed and the browser does not open,
					// as the fixed "draw" file may then hold an earlier image.
					try {
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						FileUtils.getInstance(context).savaBitmap("draw",bitmap);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					// The browser gets a file path rather than the bitmap, resolved from the same
					// "draw" name used for saving.
					intent.putExtra("path", FileUtils.getInstance(context).getFilePath("draw"));
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, 0);
				}
			}
		});
	}

	private void loadData(){
		// The loading dialog is closed in onFinish, whatever the outcome of the request.
		showLoadingDialog();
		APIUser.getContactInfo(fakeid+"", new HttpJsonDataHandler(context){
			@Override
			public void recvData(JSONObject jsonObject, Object backCode)
					throws JsonParseException, JsonMappingException,
					IOException, JSONException {
				super.recvData(jsonObject, backCode);
				String jsonString = jsonObject.getJSONObject("user_info").toString();
				// The mapper comes from HttpJsonDataHandler; the parsed model replaces the field,
				// and initView redraws every view from it.
				fansModel = mapper.readValue(jsonString, FansModel.class);
				initView();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				FansInfoActivity.this.dismissLoadingDialog();
			}
		});
	}
}
