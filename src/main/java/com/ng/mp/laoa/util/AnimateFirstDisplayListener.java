/*
 * Fades a bitmap in over 500 ms the first time a given URI finishes loading into an ImageView, and
 * lets later loads of the same URI appear without animation. The single shared instance holds the
 * list of URIs already shown for the whole process, so the rule holds across every list that uses
 * it.
 */
package com.ng.mp.laoa.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片第一次显示时淡入,之后直接显示
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	private static AnimateFirstDisplayListener instance = null;
	/**
	 * Synchronized so load callbacks on different threads can check and add entries without
	 * corrupting the list.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	private AnimateFirstDisplayListener() {
	}

	public static synchronized AnimateFirstDisplayListener getInstance() {
		if (instance == null)
			instance = new AnimateFirstDisplayListener();
		return instance;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A failed load (null bitmap) or a target that is not an ImageView gets no animation and
		// is not recorded, so a later successful load of that URI still fades in.
		if (loadedImage != null && view instanceof ImageView) {
			if (!displayedImages.contains(imageUri)) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
