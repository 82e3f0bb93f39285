package com.obtavan.gamesdk.widget.pickimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obtavan.gamesdk.util.BitmapUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture at "path" to its centred square, turned by the rotate buttons, and returns
 * RESULT_OK with the cropped file's "path" (layout qt_pick_head_img_layout).
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	/** The longest side the picture is read at and the cropped square's side at most, in pixels. */
	private static final int MAX_SIZE = 480;

	private Bitmap bitmap;
	private ImageView qt_pickimg_image;

	private int getId(String name) {
		return ResourceUtil.getId(this, name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "qt_pick_head_img_layout"));
		qt_pickimg_image = (ImageView) findViewById(getId("qt_pickimg_image"));
		String[] buttons = { "qt_pickimg_rotate_left", "qt_pickimg_rotate_right", "qt_pickimg_cancel", "qt_pickimg_save" };
		for (String button : buttons) {
			findViewById(getId(button)).setOnClickListener(this);
		}
		String path = getIntent().getStringExtra("path");
		bitmap = path == null ? null : BitmapUtils.createBitmap(path, MAX_SIZE, MAX_SIZE);
		if (bitmap == null) {
			ToastUtil.showToast(this, ResourceUtil.getStringId(this, "qt_string_cant_found_img"));
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		qt_pickimg_image.setImageBitmap(bitmap);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == getId("qt_pickimg_rotate_left") || id == getId("qt_pickimg_rotate_right")) {
			Matrix matrix = new Matrix();
			matrix.postRotate(id == getId("qt_pickimg_rotate_left") ? -90 : 90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			qt_pickimg_image.setImageBitmap(bitmap);
		}
		else if (id == getId("qt_pickimg_save")) {
			save();
		}
		else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void save() {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		if (side > MAX_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		File file = new File(getCacheDir(), "qt_crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
		finish();
	}
}
