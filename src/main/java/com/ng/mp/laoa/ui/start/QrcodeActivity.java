/*
 * Shows a server-generated QR code and waits for it to be scanned, then switches to the main
 * screen. onCreate reads the type extra before init, so that initialize knows whether to request
 * the image, and then starts polling through checkQrcode. Polling and the final switch share the
 * isRefresh flag: a successful check or onDestroy clears it, and once it is cleared no further
 * retry is scheduled. Tapping the code offers to save the downloaded bitmap to the gallery.
 */
package com.ng.mp.laoa.ui.start;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.net.HttpBinaryDataHandler;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.net.api.APIStream;
import com.ng.mp.laoa.net.api.APIUser;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.util.AppUtil;
import com.ng.mp.laoa.util.BeJsonUtil;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.widget.TitleBar;
import com.ng.mp.laoa.widget.TitleBar.OnTitleBarClickListener;

import org.json.JSONObject;

public class QrcodeActivity extends BaseActivity implements OnTitleBarClickListener {

	protected ImageView imageViewQrcode = null;

	protected TextView textViewTips = null;

	protected BootstrapButton btnCheckQrcode = null;

	private Bitmap qrcodeBitmap = null;

	protected ProgressBar mProgressBar = null;

	private TitleBar mTitleBar;

	/**
	 * Set from the type extra, which defaults to TYPE_LOGIN when absent; only TYPE_LOGIN requests
	 * the QR image.
	 */
	protected int type = 0; 
	private boolean isRefresh = true; 

	public static final String KEY_TYPE = "type"; 
	public static final int TYPE_LOGIN = 0; 
	public static final int TYPE_MESSAGE = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		findView();

		initExtra();
		setSwipeBackEnable(false);
		init();
		checkQrcode();
		
	}

	@Override
	protected void findView() {
		imageViewQrcode = (ImageView) findViewById(R.id.imageview_qrcode);
		textViewTips = (TextView) findViewById(R.id.text_tips);
		btnCheckQrcode = (BootstrapButton) findViewById(R.id.btn_checkQrCode);
		mProgressBar=(ProgressBar)findViewById(R.id.pg_main);
		mTitleBar=(TitleBar)findViewById(R.id.titleBar);
	}

	private void initExtra() {
		type = getIntent().getIntExtra(KEY_TYPE, TYPE_LOGIN);
	}

	// Polls the server every two seconds until the QR code has been scanned
	private void checkQrcode() {
		APIUser.checkQRCode(new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode) {
				// A ret of 0 means the check passed; any other value schedules another check, but
				// only if polling is still on.
				int ret = BeJsonUtil.getRet(jsonObject);
				if (ret == 0) {
					APICommon.logout(context, true);
					APICommon.setJPushInfo(QrcodeActivity.this, false);

					// The activity's own intent is retargeted at MainActivity, so every extra it
					// came with is passed on; the login screen is finished first, and the switch
					// waits one second.
					final Intent intent = getIntent();
					intent.setClass(context, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					if (LoginActivity.getInstance() != null) {
						LoginActivity.getInstance().finish();
					}
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(intent);
							QrcodeActivity.this.finish();
						}
					}, 1000);
					// Stops the polling chain, so nothing more is scheduled from here on.
					isRefresh = false;
				} else {
					if (isRefresh) {
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								checkQrcode();
							}
						}, 2000);
					}
				}
			}
		});
	}

	protected void init() {
		mTitleBar.setOnTitleBarClickListener(this);
		initialize();
		imageViewQrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSaveImageDialog();
			}
		});
	}

	private void showSaveImageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("保存二维码到相册");
		builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saves the bitmap kept by the image handler to the system gallery, then calls
				// AppUtil.openApp.
				FileUtils.getInstance(QrcodeActivity.this).saveBitmap2System(
						QrcodeActivity.this, qrcodeBitmap);
				AppUtil.openApp(QrcodeActivity.this);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void initialize() {
		Intent intent = getIntent();
		if (intent != null) {
			String alias = intent.getStringExtra("alias");
			HttpBinaryDataHandler handler = new HttpBinaryDataHandler(
					QrcodeActivity.this) {
				@Override
				public void recvData(byte[] data, Object backCode) {
					// backCode is expected to be the ImageView handed to getQRCode; the decoded
					// bitmap replaces the progress bar there and is kept in qrcodeBitmap for the
					// save dialog.
					Bitmap bitmap = FileUtils.getInstance(getContext())
							.getBitmap(data);
					ImageView imageView = (ImageView) backCode;

					mProgressBar.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(bitmap);
					qrcodeBitmap = bitmap; 
				}
			};

			if (type == TYPE_LOGIN) {
				APIStream.getQRCode(imageViewQrcode, handler);
			}
			// The hint text is set whether or not the image was requested, with alias taken from
			// the alias extra.
			textViewTips.setText("请使用微信号" + alias + "(已绑定公众号安全助手)扫描二维码进行验证");
		}
	}
	
    @Override
	public void onBackPressed() {
    	String welcome=getIntent().getStringExtra("Welcome");
    	// When the screen was opened with the Welcome extra equal to Welcome, back goes to
    	// LoginActivity and finishes this screen instead of returning to the previous one.
    	if (welcome!=null &&welcome.equals("Welcome")) {
    		Intent intent=new Intent(this,LoginActivity.class);
    		startActivity(intent);
    		finish();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onTitleClick() {

	}

	@Override
	public void onLeftClick() {
		
		
	}

	@Override
	public void onRightClick() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A retry that is already posted still runs once, but its response finds the flag cleared
		// and schedules nothing more.
		isRefresh = false;
	}
}
