/*
 * Shows a phone-and-SMS-code sign-in dialog, built by stacking four inflated layouts, and reports
 * the result to a LoginCallback. A tap on the code button posts the phone number to the SMS code
 * URL. A tap on the login button posts the DES3-encrypted phone and code; on code "0", signedIn
 * decrypts the returned user, stores it through ObtaVan.setLoginInfo and dismisses the dialog. A
 * server failure shows the server's msg or a generic toast and passes the code on to the callback.
 * Closing the dialog while still signed out reports -1 from onStop. Requests go through
 * ObtaVan.post, so every result handler here runs on the main thread.
 */
package com.obtavan.gamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obtavan.gamesdk.activity.user.QTUserSettingActivity;
import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in by phone number and the code the server sends by SMS.
 */
class QTLoginDialog extends Dialog implements View.OnClickListener {

	private final Activity activity;
	private final LoginCallback callback;
	private final EditText phone, code;

	QTLoginDialog(Activity activity, LoginCallback callback) {
		super(activity, ResourceUtil.getStyleId(activity, "qt_style_dialog_login"));
		this.activity = activity;
		this.callback = callback;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		// Passing root to inflate attaches each layout to it, so the four parts stack vertically
		// in this order.
		for (String layout : new String[] { "qt_login_top", "qt_login_input_phone", "qt_login_input_code", "qt_login_bottom" }) {
			getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, layout), root);
		}
		setContentView(root);
		// These lookups only find the inflated views after setContentView, so they must stay below
		// it.
		phone = (EditText) findViewById(ResourceUtil.getId(activity, "qt_edit_login_phone"));
		code = (EditText) findViewById(ResourceUtil.getId(activity, "qt_edit_login_code"));
		for (String id : new String[] { "qt_btn_login_get_code", "qt_btn_login", "qt_login_close" }) {
			findViewById(ResourceUtil.getId(activity, id)).setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		String phoneNo = phone.getText().toString().trim();
		String codeText = code.getText().toString().trim();
		// The close check comes first, so the dialog can be closed even with an invalid phone
		// number.
		if (v.getId() == ResourceUtil.getId(activity, "qt_login_close")) {
			dismiss();
		} else if (!phoneNo.matches("1\\d{10}")) {
			toast("qt_string_ps_input_right_phone");
		} else if (v.getId() == ResourceUtil.getId(activity, "qt_btn_login_get_code")) {
			ObtaVan.post(RequestConstant.getSmsCodeUrl(), "phone=" + phoneNo, new QT_RequestCallback() {
				public void callback(Map result) {
					if (result != null && "0".equals(result.get("code"))) {
						toast("qt_string_code_sended");
					} else {
						failed(result);
					}
				}
			});
		} else if (StringUtils.isNull(codeText)) {
			toast("qt_string_ps_input_code");
		} else {
			// Only the login body is DES3-encrypted; the SMS request sends the phone number as
			// plain form text.
			ObtaVan.post(RequestConstant.getLoginUrl(), ObtaVan.des3("phone=" + phoneNo + "&code=" + codeText),
					new QT_RequestCallback() {
						public void callback(Map result) {
							if (result != null && "0".equals(result.get("code"))) {
								signedIn((String) result.get("msg"), (String) result.get("data"));
							} else {
								failed(result);
								// When result is null (server not reached), only the toast appears
								// here; the caller hears -1 later from onStop when the dialog
								// closes signed out.
								if (callback != null && result != null) {
									// A code that str2Int cannot read is reported as -1.
									callback.callback(StringUtils.str2Int((String) result.get("code"), -1), (String) result.get("msg"), null);
								}
							}
						}
					});
		}
	}

	/**
	 * data: the user's LoginInfoModel fields as DES3 JSON.
	 */
	private void signedIn(String msg, String data) {
		Map user = new HashMap();
		LoginInfoModel info;
		try {
			// Any exception while decrypting or binding leaves info null, which takes the failure
			// path below.
			String json = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
			info = (LoginInfoModel) JsonUtils.bindData(json, LoginInfoModel.class);
			// The callback receives every field of the decrypted JSON as text, not the model.
			ObtaVan.putFields(user, json);
		} catch (Exception e) {
			info = null;
		}
		// A login without an autokey counts as a failure, because isLogined tests exactly that
		// field.
		if (info == null || StringUtils.isNull(info.getAutokey())) {
			failed(null);
			return;
		}
		// Storing the login before dismiss matters: dismiss runs onStop, and isLogined must
		// already be true there, or the caller would also hear -1.
		ObtaVan.setLoginInfo(activity, info);
		toast("qt_string_login_success");
		dismiss();
		// a new user (isreg not "1") registers next
		if (!"1".equals(info.getIsreg())) {
			activity.startActivity(new Intent(activity, QTUserSettingActivity.class));
		}
		if (callback != null) {
			callback.callback(0, msg, user);
		}
	}

	/**
	 * Closed without signing in (its close button, the back key): the caller hears code -1.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// onStop runs on every dismissal. A user who was already signed in before the dialog
		// opened also gets no -1, and isLogined is false until registerGame has set the context.
		if (callback != null && !ObtaVan.isLogined()) {
			callback.callback(-1, null, null);
		}
	}

	/**
	 * Shows the server's message (a wrong code, say), else the generic failure.
	 */
	private void failed(Map result) {
		// A null result or an empty server message falls back to the generic login-failure string.
		String msg = result == null ? null : (String) result.get("msg");
		if (StringUtils.isNull(msg)) {
			toast("qt_string_login_failure");
		} else {
			ToastUtil.showToast(activity, msg);
		}
	}

	private void toast(String name) {
		ToastUtil.showToast(activity, ResourceUtil.getStringId(activity, name));
	}
}
