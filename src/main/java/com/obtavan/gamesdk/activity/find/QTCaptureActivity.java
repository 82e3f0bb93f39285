/*
 * Scans QR codes from the camera preview, one frame at a time. The camera is opened from both
 * onResume and surfaceCreated, and startCamera goes ahead only once a surface holder exists and no
 * camera is open, so whichever of the two comes last opens it. onPause and surfaceDestroyed
 * release it. Each frame re-arms the one-shot preview callback, so scanning goes on, even after a
 * result, until the camera is stopped.
 */
package com.obtavan.gamesdk.activity.find;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.user.QTUserInfoActivity;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.StringUtils;

/**
 * Scans QR codes in the camera's preview frames (layout qtcapture: qt_preview_view,
 * qt_viewfinder_view, qt_txtResult). A user card's URL (RequestConstant.getUserUrl) opens that
 * user's page; any other text is shown.
 */
public class QTCaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	private TextView qt_txtResult;

	@Override
	protected void init() {
		super.init();
		((SurfaceView) rootView.findViewById(getId("qt_preview_view"))).getHolder().addCallback(this);
		qt_txtResult = (TextView) rootView.findViewById(getId("qt_txtResult"));
	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(getString(getStringId("qt_string_ecode_title")));
	}

	@Override
	public void onResume() {
		super.onResume();
		startCamera();
	}

	@Override
	public void onPause() {
		stopCamera();
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startCamera();
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		stopCamera();
		holder = null;
	}

	private void startCamera() {
		// Both a live surface and a closed camera are needed, so a second call from onResume or
		// surfaceCreated cannot open the camera twice.
		if (camera != null || holder == null) {
			return;
		}
		try {
			camera = Camera.open();
			// The preview is rotated 0 degrees in landscape and 90 degrees otherwise, so it
			// matches the screen.
			camera.setDisplayOrientation("landscape".equals(ObtaVan.QTScreenOrientation) ? 0 : 90);
			camera.setPreviewDisplay(holder);
			// A one-shot callback delivers a single frame, and onPreviewFrame asks for the next
			// one only after decoding, so frames never pile up.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// A camera that is only partly set up is released here, so a later startCamera can try
			// again.
			stopCamera();
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// The callback is cleared before release, so that no frame is asked for from a camera
			// that is going away.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Decodes one NV21 frame; without a code in it, asks the camera for the next one. */
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The whole preview frame is decoded, with crop offset 0,0 and the full size; the source
		// reads its first width*height bytes as luminance.
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width,
					size.height, false);
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// 此帧中没有二维码
		}
		if (text != null) {
			onResult(text);
		}
		// camera is null once stopCamera has run, so a frame that arrives after a pause does not
		// restart scanning.
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	private void onResult(String text) {
		Uri uri = Uri.parse(text);
		// getQueryParameter throws on opaque URIs such as "mailto:x", so those get a null uid and
		// their text is shown.
		String uid = uri.isHierarchical() ? uri.getQueryParameter("uid") : null;
		// The text is a user card only when the user URL rebuilt from its own appid, channel and
		// uid equals it exactly, so any extra parameter or other host shows the text instead.
		if (!StringUtils.isNull(uid)
				&& RequestConstant.getUserUrl(uri.getQueryParameter("appid"), uri.getQueryParameter("channel"), uid).equals(text)) {
			Intent intent = new Intent(mContext, QTUserInfoActivity.class);
			intent.putExtra("uid", uid);
			QTMainActivity.getInstance().startFullIntent(intent);
		}
		else {
			qt_txtResult.setText(text);
		}
	}
}
