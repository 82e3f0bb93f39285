/*
 * Bitmap helpers used by the share flow and the UI. They cover bounded decoding from a file,
 * background tiling, reading image bounds, fitting a thumbnail and encoding it to bytes, null-safe
 * recycling, and saving a cropped window screenshot to the cache directory. WebchatShareService
 * uses readFromFile, makeThumbByteArray and recycle.
 */
package com.obtavan.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.obtavan.gamesdk.share.ShareConfig;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	private static final String TAG = "BitmapUtils";

	public static Bitmap createBitmap(String path, int maxWidth, int maxHeight) {
		Bitmap bitmap = null;
		try {
			File file = new File(path);
			if (file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode only reads the dimensions, so no pixel memory is allocated.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int mWidth = options.outWidth;
				int mHeight = options.outHeight;
				double sample = 0;
				// If either side is already below its limit, the image decodes at full size, since
				// a sample of 0 gives inSampleSize 1.
				if (mWidth < maxWidth || mHeight < maxHeight) {
					sample = 0;
					maxHeight = mHeight;
					maxWidth = mWidth;
				} else {
					if (mWidth > mHeight) {
						// The longer side sets the ratio. For example, 1000x500 with a 200x200
						// limit gives a sample of 5.0 and a height of 100.
						sample = mWidth / (double)maxWidth;
						maxHeight = (int)(mHeight / sample);
					} else {
						sample = mHeight / (double)maxHeight;
						maxWidth = (int)(mWidth / sample);
					}
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The fractional part is dropped and 1 is added, so 5.0 becomes 6. The decoder may
				// round this down to a power of two.
				opts.inSampleSize = (int) sample + 1;
				opts.inJustDecodeBounds = false;
				opts.outHeight = maxHeight;
				opts.outWidth = maxWidth;
				bitmap = BitmapFactory.decodeFile(path,opts);
			}
		} catch (Exception e) {

			// Any failure returns null. A missing file also returns null, because bitmap stays
			// unset.
			return null;
		}
		return bitmap;
	}

	public static void fixBackgroundRepeatX(View view) {
		Drawable bg = view.getBackground();
		if (null != bg) {
			if (bg instanceof BitmapDrawable) {
				try {
					BitmapDrawable bmpDrawable = (BitmapDrawable) bg;
					bmpDrawable.mutate(); // make sure that we aren't sharing
											// state anymore
					bmpDrawable.setTileModeX(Shader.TileMode.REPEAT);
				} catch (Exception e) {
				}
			}
		}
	}

	public static void fixBackgroundRepeatXY(View view) {
		Drawable bg = view.getBackground();
		if (null != bg) {
			if (bg instanceof BitmapDrawable) {
				try {
					BitmapDrawable bmpDrawable = (BitmapDrawable) bg;
				
					bmpDrawable.mutate(); // make sure that we aren't sharing
											// state anymore
					bmpDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 获取图像的尺寸
	 */
	public static Rect getBitmapRect(Context ctx, int rid) {
		// The rect starts at the origin, with right and bottom holding the width and height. A
		// null context leaves it all zeros.
		Rect rect = new Rect();
		if (ctx != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(ctx.getResources(), rid, options);
				rect.right = options.outWidth;
				rect.bottom = options.outHeight;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rect;
	}

	public static Bitmap makeThumb(Bitmap bitmap) {
		return makeThumb(bitmap, ShareConfig.THUMB_SIZE, ShareConfig.THUMB_SIZE);
	}

	/**
	 * Shrinks the image to fit inside width x height, keeps the aspect ratio and never enlarges
	 * it. With a 120 box, 480x240 becomes 120x60 and 100x300 becomes 40x120. Integer division
	 * truncates.
	 */
	public static Bitmap makeThumb(Bitmap bitmap, int width, int height) {
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();
		if (oldWidth > width) {
			oldHeight = width * oldHeight / oldWidth;
			oldWidth = width;
		}
		if (oldHeight > height) {
			oldWidth = height * oldWidth / oldHeight;
			oldHeight = height;
		}
		LogDebugger.info(TAG, " thumb end " + oldWidth + " " + oldHeight);
		return Bitmap.createScaledBitmap(bitmap, oldWidth, oldHeight, true);
	}

	/**
	 * The scaled bitmap is recycled once encoded, so callers only receive the bytes. An image already
	 * within the thumbnail size comes back from the scaler as itself and stays the caller's.
	 */
	public static byte[] makeThumbByteArray(Bitmap image){
		Bitmap thumb = makeThumb(image);
		byte[] bytes = Util.bmpToByteArray(thumb, false);
		if (thumb != image) {
			recycle(thumb);
		}
		return bytes;
	}

	public static Bitmap readFromFile(String localUrl) {
		// Returns null for an empty path or a missing file. decodeFile can still return null for
		// data it cannot decode.
		if (TextUtils.isEmpty(localUrl)) {
			return null;
		}
		File file = new File(localUrl);
		if (!file.exists()) {
			return null;
		} else {
			return BitmapFactory.decodeFile(localUrl);
		}

	}

	/**
	 * Safe to call with null or with an already recycled bitmap.
	 */
	public static void recycle(Bitmap bitmap){
		try{
			if(bitmap!=null&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the sceenshot cache folder before each write, so only the newest capture is kept. If
	 * a plain file has that name, it is deleted first. The PNG has no extension and is named by
	 * the current millisecond. The quality argument has no effect for PNG. Returns null when the
	 * write fails.
	 */
	private static String save2file(Activity activity,Bitmap bitmap){
		String imagePath = null;
		FileOutputStream fos = null;
		File cacheFile = activity.getCacheDir();
		File dirFile = new File(cacheFile,"/sceenshot");
		if(dirFile.isFile()){
			dirFile.delete();
		}
		if(!dirFile.isDirectory()){
			dirFile.mkdirs();
		}else{
			File [] files = dirFile.listFiles();
			if(files!=null&&files.length>0){
				for(File file:files){
					if(file.exists()){
						file.delete();
					}
				}
			}
		}
		File file = new File(dirFile, System.currentTimeMillis()+"");
		try
		{
			fos = new FileOutputStream(file, false);
			bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
			LogDebugger.info(TAG, "save sceenshot at " + file.getAbsolutePath());
			imagePath = file.getAbsolutePath();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}finally{
			if(fos!=null){
				try {
					fos.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imagePath;
	}
	public static String screenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// The crop below must be made before destroyDrawingCache, because b1 is the cache's own
		// bitmap.
		Bitmap b1 = view.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is taken as the status bar height. The crop starts below
		// it, spans the display width and covers the display height minus that bar.
		int statusBarHeight = frame.top;
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, activity.getWindowManager().getDefaultDisplay().getWidth(), activity
				.getWindowManager().getDefaultDisplay().getHeight()
				- statusBarHeight);
		view.destroyDrawingCache();
		String imagePath = save2file(activity, b);
		view.setDrawingCacheEnabled(false);
		return imagePath;
	}
	/**
	 * True only for a non-null bitmap that has not been recycled.
	 */
	public static boolean valid(Bitmap bmp) {
		try {
			return bmp!=null&&!bmp.isRecycled();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
}
