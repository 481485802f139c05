/*
 * Lets the user pick a region of a local picture and saves that region as a new file. onCreate
 * decodes the file named in the intent, limited by MAX_DECODE, and hands it to the inner CropView.
 * CropView fits the bitmap into the view and keeps a crop rectangle in view coordinates. On the
 * right title-bar click, the rectangle is mapped back through the inverse display matrix to bitmap
 * pixels and cut out. The result is scaled down to MAX_OUTPUT on its longest side if it is larger,
 * then saved through PhotoUtils.
 */
package com.ng.mp.laoa.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseActivity;
import com.ng.mp.laoa.util.PhotoUtils;
import com.ng.mp.laoa.widget.TitleBar;

/**
 * 裁剪图片: 拖动选框移动,拖动右下角改变大小。"确定"后返回 RESULT_OK 与 "path" (裁剪后的JPEG)。
 * 由 PhotoUtils.cropPhoto 启动,传入 "path" 为原图路径。
 */
public class CropImageActivity extends BaseActivity implements TitleBar.OnTitleBarClickListener {
	/** 解码与输出的最长边 */
	private static final int MAX_DECODE = 2048;
	/**
	 * Limits the saved result's longest side. For example, onRightClick scales a 2000x1000 crop by
	 * 1280/2000 = 0.64, giving 1280x640.
	 */
	private static final int MAX_OUTPUT = 1280;
	private CropView mCropView;
	private TitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		// 拖动选框时不触发滑动返回
		setSwipeBackEnable(false);
		// Must run before setBitmap, because it creates mCropView.
		findView();
		// decode returns null both for a missing "path" extra and for a file BitmapFactory cannot
		// read. Either way the activity closes before anything is shown.
		Bitmap bitmap = decode(getIntent().getStringExtra("path"));
		if (bitmap == null) {
			showShortToast("读取图片失败！");
			finish();
			return;
		}
		mCropView.setBitmap(bitmap);
		mTitleBar.setTitleTxt("裁剪图片");
		mTitleBar.setRightTxt("确定");
		mTitleBar.setOnTitleBarClickListener(this);
	}

	@Override
	protected void findView() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mCropView = new CropView(this);
		((FrameLayout) findViewById(R.id.layout_crop)).addView(mCropView);
	}

	private Bitmap decode(String path) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// The first pass reads only the bounds. The sample size then doubles until the longest
		// side divided by it is at most MAX_DECODE. For example, 5000x3000 gives 5000, then 2500,
		// then 1250, so inSampleSize ends at 4. If the bounds can't be read they stay -1, and the
		// loop does not run.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onRightClick() {
		// May be the whole bitmap when the view was never laid out.
		Bitmap cropped = mCropView.getCroppedBitmap();
		int longest = Math.max(cropped.getWidth(), cropped.getHeight());
		if (longest > MAX_OUTPUT) {
			float scale = (float) MAX_OUTPUT / longest;
			cropped = Bitmap.createScaledBitmap(cropped, Math.round(cropped.getWidth() * scale),
					Math.round(cropped.getHeight() * scale), true);
		}
		String path = PhotoUtils.savePhotoToSDCard(cropped);
		// On a failed save the activity stays open and no result is set.
		if (path == null) {
			showShortToast("保存图片失败！");
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", path);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onLeftClick() {
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onTitleClick() {
	}

	/**
	 * 居中显示图片,其上为可移动、可缩放的选框(在图片范围内)
	 */
	private static class CropView extends View {
		private Bitmap mBitmap;
		/**
		 * Maps bitmap pixels to view coordinates. It is set in onSizeChanged and inverted in
		 * getCroppedBitmap.
		 */
		private final Matrix mMatrix = new Matrix();
		/** 图片在视图中的区域 */
		private final RectF mImageRect = new RectF();
		/** 选框,视图坐标 */
		private final RectF mCropRect = new RectF();
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * 32dp in pixels. It serves as the grab radius around the bottom-right corner, the
		 * smallest crop width and height, and three times the handle's radius.
		 */
		private final float mTouchSlop;
		private boolean mResizing;
		/**
		 * Position of the previous event. It is updated after every event, DOWN included, so the
		 * first MOVE measures from the touch-down point.
		 */
		private float mLastX, mLastY;

		public CropView(Context context) {
			super(context);
			mTouchSlop = 32 * getResources().getDisplayMetrics().density;
		}

		void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
			// In onCreate this runs before the first layout, so the first onSizeChanged already
			// has the bitmap to fit.
			requestLayout();
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (mBitmap == null || w == 0 || h == 0)
				return;
			mImageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			// CENTER keeps the aspect ratio and centres the image. For example, a 2000x1000 bitmap
			// in a 1080x1500 view scales by 0.54 to 1080x540, with its top edge at (1500-540)/2 =
			// 480.
			mMatrix.setRectToRect(mImageRect, new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
			mMatrix.mapRect(mImageRect);
			// The crop starts as a square 80% of the image's shorter side, centred on the image.
			// In the example above, that is a 432 px side centred at (540, 750).
			float side = Math.min(mImageRect.width(), mImageRect.height()) * 0.8f;
			mCropRect.set(mImageRect.centerX() - side / 2, mImageRect.centerY() - side / 2,
					mImageRect.centerX() + side / 2, mImageRect.centerY() + side / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mBitmap == null)
				return;
			canvas.drawBitmap(mBitmap, mMatrix, null);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0x99000000);
			// Dims the image outside the crop rectangle as four bands: full width above and below,
			// then the left and right strips between the crop's top and bottom. No area is dimmed
			// twice.
			canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mPaint);
			canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mPaint);
			canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mPaint);
			canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3);
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(mCropRect, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(mCropRect.right, mCropRect.bottom, mTouchSlop / 3, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Resizing starts only when the touch-down lands within mTouchSlop of the
				// bottom-right corner on both axes; any other touch moves the rectangle.
				mResizing = Math.abs(x - mCropRect.right) < mTouchSlop && Math.abs(y - mCropRect.bottom) < mTouchSlop;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = x - mLastX;
				float dy = y - mLastY;
				if (mResizing) {
					// Each resized edge stays between mTouchSlop past the opposite edge and the
					// image edge. At density 3 with left = 324, the right edge cannot fall below
					// 420.
					mCropRect.right = Math.max(mCropRect.left + mTouchSlop, Math.min(mImageRect.right, mCropRect.right + dx));
					mCropRect.bottom = Math.max(mCropRect.top + mTouchSlop, Math.min(mImageRect.bottom, mCropRect.bottom + dy));
				} else {
					// The delta is clamped so the whole rectangle stays inside the image. With the
					// crop's right edge at 756 and the image's at 1080, a dx of 400 becomes 324.
					dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, dx));
					dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, dy));
					mCropRect.offset(dx, dy);
				}
				invalidate();
				break;
			default:
				break;
			}
			mLastX = x;
			mLastY = y;
			// Returning true for every event keeps the rest of the gesture coming to this view.
			return true;
		}

		/**
		 * 选框内的原图部分;尚未布局时为整张图
		 */
		Bitmap getCroppedBitmap() {
			if (mCropRect.isEmpty())
				return mBitmap;
			Matrix inverse = new Matrix();
			// The inverse takes view coordinates back to bitmap pixels. In the example above, the
			// 432 px crop becomes 800 bitmap pixels.
			mMatrix.invert(inverse);
			RectF src = new RectF(mCropRect);
			inverse.mapRect(src);
			Rect r = new Rect();
			// Rounding can reach a pixel past the bitmap edge. intersect clips it to the bitmap,
			// and the whole bitmap is returned if nothing overlaps.
			src.round(r);
			if (!r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()))
				return mBitmap;
			return Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		}
	}
}
