/*
 * Configures the shared image loader once. If the loader is not yet initialised, this builds a
 * configuration with the screen width and height as the memory-cache image size, five loading
 * threads and first-in-first-out task order. It keeps that configuration in config and initialises
 * the loader with it.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 图片加载工具
 * 
 * @category util
 */
public class ImageLoaderUtil {
	protected static ImageLoaderConfiguration config;

	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文
	 */
	public static void init(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(width, height).threadPoolSize(5)
					.tasksProcessingOrder(QueueProcessingType.FIFO).build();
			ImageLoader.getInstance().init(config);
		}
	}
}
