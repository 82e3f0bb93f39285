package sdkserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.util.ResourceUtil;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the JVM's one SDK server stand-in and points the app's OBTAVAN_SERVER at it; keeps what
 * it prints, as the SMS a phone would receive.
 */
public class TestServer {

	private static SdkServer server;
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/** Call in @Before: the package manager is new for every test. */
	public static synchronized SdkServer start(Context context) throws IOException {
		if (server == null) {
			final PrintStream out = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) {
					write(new byte[] { (byte) b }, 0, 1);
				}

				public void write(byte[] b, int off, int len) {
					out.write(b, off, len);
					synchronized (printed) {
						printed.write(b, off, len);
					}
				}
			}, true));
			server = SdkServer.start(0);
		}
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		if (info.applicationInfo.metaData == null) {
			info.applicationInfo.metaData = new Bundle();
		}
		info.applicationInfo.metaData.putString("OBTAVAN_SERVER", server.baseUrl());
		return server;
	}

	/** Idles the main looper until the condition holds, 10 s at most. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The last code the server sent to the phone, null if none. */
	public static String smsCode(String phone) {
		return smsCode(phone, 0);
	}

	/** The last code sent to the phone after the first chars printed, null if none. */
	private static String smsCode(String phone, int chars) {
		String text;
		synchronized (printed) {
			text = printed.toString().substring(chars);
		}
		Matcher m = Pattern.compile("SMS to " + phone + ": code (\\d+)").matcher(text);
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	/** Signs in through the sign-in dialog on screen, or one opened for it, with the code sent. */
	public static void signIn(Activity activity, String phone) {
		if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
			ObtaVan.qt_loginView(activity, null);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ResourceUtil.getId(activity, "qt_edit_login_phone"))).setText(phone);
		int chars;
		synchronized (printed) {
			chars = printed.toString().length();
		}
		dialog.findViewById(ResourceUtil.getId(activity, "qt_btn_login_get_code")).performClick();
		await(() -> smsCode(phone, chars) != null);
		((EditText) dialog.findViewById(ResourceUtil.getId(activity, "qt_edit_login_code"))).setText(smsCode(phone, chars));
		dialog.findViewById(ResourceUtil.getId(activity, "qt_btn_login")).performClick();
		await(ObtaVan::isLogined);
	}
}
