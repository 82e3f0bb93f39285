package com.obtavan.gamesdk.framework;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

/**
 * A full screen that writes a text, with an optional picture picked and uploaded like a face, and
 * posts it DES3 encrypted: a CC post, a question, an addition to a question, an answer. Its views
 * are qt_edit_<key>_content, qt_edit_<key>_txt_num (the live count) and qt_img_<key>_img.
 */
public abstract class BaseAskActivity extends BaseActivity {
	public static final int MSG_SEND_SUCCESS = 1000;

	private final String key;
	private final String titleName;
	private final String sendName;
	private final String emptyName;

	protected EditText mEditContent;
	protected TextView mTxtNum;
	protected ImageView mImgPic;
	protected String picUrl = "";

	/** The view key and the names of the title, the send label and the empty-text message. */
	protected BaseAskActivity(String key, String titleName, String sendName, String emptyName) {
		this.key = key;
		this.titleName = titleName;
		this.sendName = sendName;
		this.emptyName = emptyName;
	}

	/** The plain request for the URL-encoded text, or null when the form is refused. */
	protected abstract String getParams(String text);

	protected abstract String getUrl();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		super.init();
		mEditContent = (EditText) rootView.findViewById(getId("qt_edit_" + key + "_content"));
		mTxtNum = (TextView) rootView.findViewById(getId("qt_edit_" + key + "_txt_num"));
		mImgPic = (ImageView) rootView.findViewById(getId("qt_img_" + key + "_img"));
		mEditContent.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				mTxtNum.setText(String.valueOf(s.length()));
			}
		});
		mTxtNum.setText(String.valueOf(mEditContent.length()));
		mImgPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popPickPic(FLAG_CHOOSE_IMG, FLAG_CHOOSE_PHONE);
			}
		});
	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(getString(getStringId(titleName)));
		setTopbarFunc(getString(getStringId(sendName)), new View.OnClickListener() {
			public void onClick(View v) {
				doSend();
			}
		});
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case PICK_IMG_SUCCESS:
			uploadPic((String) msg.obj);
			break;
		case UPLOAD_IMG_SUCCESS:
			picUrl = (String) msg.obj;
			ImageLoader.getInstance().displayImage(picUrl, mImgPic, rectOptions);
			break;
		case MSG_SEND_SUCCESS:
			finish();
			break;
		}
	}

	protected void doSend() {
		String text = mEditContent.getText().toString().trim();
		if (StringUtils.isNull(text)) {
			ToastUtil.showToast(mContext, getStringId(emptyName));
			return;
		}
		String params = getParams(EncoderUtil.encode(text));
		if (params == null) {
			return;
		}
		String body = "";
		try {
			body = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		hideKeyboard(mEditContent);
		sendMessage(SHOW_PROGRESS);
		QTRequestExecutor.doAsync(new QTPostRequest(getUrl(), body) {
			protected void onSuccess(Map map) {
				sendMessage(REMOVE_PROGRESS);
				toast(map, "qt_string_request_success");
				sendMessage(MSG_SEND_SUCCESS);
			}

			protected void onFailure(Map map) {
				sendMessage(REMOVE_PROGRESS);
				toast(map, "qt_string_request_failure");
			}
		});
	}

	/** Shows the server's msg, or the named string when there is none. */
	private void toast(Map map, String defaultName) {
		if (map != null && map.get("msg") != null) {
			ToastUtil.showToast(mContext, "" + map.get("msg"));
		}
		else {
			ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, defaultName));
		}
	}
}
