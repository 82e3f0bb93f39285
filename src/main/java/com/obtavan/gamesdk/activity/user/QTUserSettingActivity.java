/*
 * Form for a user's avatar, nickname, sex and birthday, used for first registration when no "user"
 * extra is passed and for editing an existing UserModel otherwise. init fills the fields and
 * defaults, and onClick routes taps to the date picker dialog, the sex popup, the picture picker
 * or doComplete. A picked image arrives as PICK_IMG_SUCCESS and goes to uploadPic;
 * UPLOAD_IMG_SUCCESS then stores the returned URL in picUrl. doComplete checks the form, encrypts
 * the parameters with Config.RANDOM_KEY and posts them to the register or update URL; on success
 * it updates the stored login info and finishes with RESULT_OK. mCalendar is shared by init, the
 * picker dialog and the message handler.
 */
package com.obtavan.gamesdk.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.picker.QTDatePicker;
import com.obtavan.gamesdk.widget.picker.QTDatePicker.OnDateChangeListener;

import java.util.Calendar;
import java.util.Map;

/**
 * 用户账号信息设置
 * 
 */
public class QTUserSettingActivity extends BaseActivity implements
		View.OnClickListener {
	// 日期选择器滑动时更新标题
	public static final int UPDATE_DATE_UI = 1002;
	// 确认选择的日期
	public static final int UPDATE_DATE_PICKER_SUCCESS = 1003;
	// 标题
	private String title = "";
	// 控件
	private ImageView qt_img_user_face;
	private EditText qt_edit_nickname;
	/**
	 * Holds the chosen sex label; doComplete maps it to 1 only when it equals sexArrays[1],
	 * otherwise to 0.
	 */
	EditText qt_edit_sex;
	private TextView qt_txt_birth, qt_date_picker_title;
	private Button qt_btn_submit;
	// 图片Url地址
	String picUrl = "";
	// 日历
	Calendar mCalendar;
	// 日历选择view(Dialog类型)
	private QTDatePicker mDatePicker;
	private OnDateChangeListener mOnDateChangeListener;
	// 用户对象
	UserModel mUserModel;
	// 性别选择框
	PopupWindow selectPopupWindow = null;
	// 性别string数组
	private String[] sexArrays;

	/**
	 * Reads the form, checks it, encrypts the parameters and sends them asynchronously; the
	 * callbacks update login info and close the screen.
	 */
	private void doComplete() {
		// 获取用户输入
		String nickname = qt_edit_nickname.getText().toString();
		String birth = qt_txt_birth.getText().toString();
		// For example, with sexArrays {"A","B"} the text "B" gives 1, and "A" or any edited text
		// gives 0.
		int sex = qt_edit_sex.getText().toString()
				.equals("" + sexArrays[1]) ? 1 : 0;
		// 验证提交表单
		if (StringUtils.isNull(picUrl)) {
			// 请选择头像
			ToastUtil.showToast(mContext,
					getStringId("qt_string_setting_face_null"));
			// The checks run in a fixed order: avatar, then nickname, then birthday. The first
			// missing value shows its toast and returns before any request is sent.
			return;
		} else if (StringUtils.isNull(nickname)) {
			// 请输入自定义昵称
			ToastUtil.showToast(mContext,
					getStringId("qt_string_setting_nickname_null"));
			return;
		} else if (StringUtils.isNull(birth)) {
			// 请选择生日
			ToastUtil.showToast(mContext,
					getStringId("qt_string_setting_birth_null"));
			return;
		}

		// 数据封装
		String params = "face=" + EncoderUtil.encode(picUrl) + "&nickname=" + EncoderUtil.encode(nickname) + "&sex="
				+ sex + "&birthday=" + birth + "&sign=";
		String sign = "";
		try {
			// The whole query string, including the trailing "&sign=", is encrypted and becomes
			// the request body; if encryption throws, sign stays "" and that empty body is still
			// posted.
			sign = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 提交用户注册
		sendMessage(SHOW_PROGRESS);
		String url = "";
		// No UserModel means registration, so the register URL is used; otherwise the update URL.
		if (mUserModel == null) {
			url = RequestConstant.getRegisterUrl();
		} else {
			url = RequestConstant.getUserUpdateUrl();
		}
		QTRequestExecutor.doAsync(new QTPostRequest(url, sign) {

			@Override
			protected void onFailure(Map responseMap) {
				sendMessage(REMOVE_PROGRESS);
				// The server's "msg" is shown when present, otherwise a generic failure string.
				if (responseMap != null&&responseMap.get("msg")!=null) {
					ToastUtil.showToast(mContext, responseMap.get("msg")+"");
				}else{
					ToastUtil.showToast(mContext,ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
			}

			@Override
			protected void onSuccess(Map responseMap) {
				sendMessage(REMOVE_PROGRESS);
				Intent intent;
				if (responseMap != null&&responseMap.get("msg")!=null) {
					ToastUtil.showToast(mContext, responseMap.get("msg")+"");
				}else{
					ToastUtil.showToast(mContext,ResourceUtil.getStringId(mContext, "qt_string_request_success"));
				}
				// In the registration branch the stored login info gets the new nickname, face URL
				// and isreg "1", the MI show flag is turned back on, and QTMainActivity is started
				// only when getInstance returns null.
				if (mUserModel == null) {
					LoginInfoModel loginModel = ObtaVan.getLoginInfo(mContext);
					loginModel.setUsername(nickname);
					loginModel.setUserface(picUrl);
					loginModel.setIsreg("1");
					ObtaVan.setLoginInfo(mContext, loginModel);
					ObtaVan.setMIShow(true);
					// 跳转至游戏中心
					if (QTMainActivity.getInstance() == null) {
						intent = new Intent(mContext, QTMainActivity.class);
						startActivity(intent);
					}
				} else {
					LoginInfoModel loginModel = ObtaVan.getLoginInfo(mContext);
					loginModel.setUsername(nickname);
					loginModel.setUserface(picUrl);
					loginModel.setIsreg("1");
					// In the edit branch the same login fields are saved, then a broadcast is sent
					// so other screens can refresh.
					ObtaVan.setLoginInfo(mContext, loginModel);

					// 发送更新UI广播
					sendBroadcastUpdateUI();
				}
				// 返回上一个界面
				intent = new Intent();
				// Both branches finish with RESULT_OK, unlike the RESULT_CANCELED set on back or
				// logout, so the caller can tell a save apart.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Builds the sex popup with one TextView per entry. Each item keeps its text as the tag, and a
	 * tap copies that tag into qt_edit_sex and dismisses the popup.
	 */
	private void initPopupWindow(String... arrays) {
		// 销毁弹窗
		if (selectPopupWindow != null) {
			selectPopupWindow.dismiss();
		}
		// 弹窗实体（view对象）
		View contentView = mLayoutInflater.inflate(
				getLayoutId("qt_popupwindow_layout"), null, false);
		LinearLayout plate = (LinearLayout) contentView
				.findViewById(getId("gt_pop_plate"));

		// 设置弹窗内容
		for (int i = 0, len = arrays.length; i < len; i++) {
			TextView item = (TextView) mLayoutInflater.inflate(
					getLayoutId("qt_popupwindow_item2"), null, false);
			item.setText(arrays[i] + "");
			plate.addView(item);
			item.setTag(arrays[i] + "");
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String mSex = (String) view.getTag();
					qt_edit_sex.setText(mSex);
					// 销毁弹出框
					selectPopupWindow.dismiss();
				}
			});
		}

		// 创建一个PopuWidow对象
		int width = 0;
		if (qt_edit_sex != null) {
			width = qt_edit_sex.getWidth();
		}
		if (width > 0) {
			// The popup takes qt_edit_sex's width once that view has been laid out (width > 0);
			// otherwise it wraps its content.
			selectPopupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		} else {
			selectPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		// 允许外部触摸
		selectPopupWindow.setOutsideTouchable(true);
		// 设置允许在外点击消失
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * The popup is built once, lazily, and later calls only show or hide it, so its width is fixed
	 * at first use.
	 */
	private void togglePop() {
		// 没有初始化，则初始化
		if (selectPopupWindow == null) {
			initPopupWindow(sexArrays);
		}
		if (selectPopupWindow != null && qt_edit_sex != null) {
			// 如果已经打开则销毁
			if (selectPopupWindow.isShowing()) {
				selectPopupWindow.dismiss();
			} else {
				selectPopupWindow.showAsDropDown(qt_edit_sex);
			}
		}
	}

	@Override
	protected void init() {
		super.init();
		Intent intent = getIntent();
		if (intent != null) {
			mUserModel = (UserModel) intent.getSerializableExtra("user");
		}
		if (mUserModel != null) {
			picUrl = mUserModel.getFace_url();
		}
		// 标题：账号设置
		title = getString(getStringId("qt_string_account_setting"));
		// 昵称
		qt_edit_nickname = (EditText) rootView
				.findViewById(getId("qt_edit_nickname"));
		// 生日
		qt_txt_birth = (TextView) rootView.findViewById(getId("qt_txt_birth"));
		// The birthday, sex, avatar and submit views all share this activity's onClick.
		qt_txt_birth.setOnClickListener(this);
		// 性别
		qt_edit_sex = (EditText) rootView.findViewById(getId("qt_edit_sex"));
		qt_edit_sex.setOnClickListener(this);
		// 照片
		qt_img_user_face = (ImageView) rootView
				.findViewById(getId("qt_img_user_face"));
		qt_img_user_face.setOnClickListener(this);
		// 提交
		qt_btn_submit = (Button) rootView.findViewById(getId("qt_btn_submit"));
		qt_btn_submit.setOnClickListener(this);
		// 性别数组
		sexArrays = getResources().getStringArray(
				ResourceUtil.getArrayId(this, "qt_arrays_sex"));
		// 默认选中第一项
		qt_edit_sex.setText(sexArrays[0]);

		// 初始化
		if (mUserModel != null) {
			// 显示头像
			picUrl = mUserModel.getFace_url();
			ImageLoader.getInstance().displayImage(picUrl, qt_img_user_face,
					circularOptions);
			// 显示昵称
			qt_edit_nickname.setText(mUserModel.getNickname());
			// 性别
			if ("1".equals(mUserModel.getSex())) {
				// Only the sex value "1" selects the second entry; any other value, including
				// null, selects the first.
				qt_edit_sex.setText(sexArrays[1]);
			} else {
				qt_edit_sex.setText(sexArrays[0]);
			}
			// The birthday is read as seconds since the epoch, with 0 as the fallback, and
			// multiplied by 1000 for Calendar. For example, "1000" becomes 1000000 ms; 0 or less
			// leaves the birthday text empty, so doComplete will ask for one.
			long birth = StringUtils.str2Long(mUserModel.getBirthday(), 0);
			if (birth > 0) {
				// 生日
				mCalendar = Calendar.getInstance();
				mCalendar.setTimeInMillis(birth * 1000);
				qt_txt_birth.setText(DateFormatUtils.getDateStr(mCalendar));
			}

		} else {
			// 默认昵称(未填入输入框)
			String defaultNickname = getString(getStringId("qt_string_play"))
					+ ObtaVan.getLoginInfo(mContext).getUserid();
			// 初始化日期
			mCalendar = Calendar.getInstance();
			// Registration starts from the same day and month eighteen years before now.
			mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR) - 18);
			qt_txt_birth.setText(DateFormatUtils.getDateStr(mCalendar));
		}

	}

	@Override
	public void onClick(View v) {
		// Each view id is compared with an id resolved by name through getId on every click.
		int id = v.getId();
		// 选择日期
		if (id == getId("qt_txt_birth")) {
			popDatePicker();
		}
		// 选择性别
		else if (id == getId("qt_edit_sex")) {
			togglePop();
		}
		// 上传照片
		else if (id == getId("qt_img_user_face")) {
			// 弹出选择本地 / 拍照 对话框
			popPickPic(FLAG_CHOOSE_IMG, FLAG_CHOOSE_PHONE);
		} else if (id == getId("qt_btn_submit")) {
			doComplete();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity = true;
		super.onCreate(savedInstanceState);
		// The MI show flag is turned off while this screen is open; leaving a registration screen
		// or completing it turns it back on.
		ObtaVan.setMIShow(false);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case PICK_IMG_SUCCESS:
			// msg.obj carries the picked image's path, which is passed to uploadPic.
			uploadPic((String) msg.obj);
			break;
		case UPLOAD_IMG_SUCCESS:
			// msg.obj carries the uploaded image's URL; it becomes the face value that doComplete
			// sends.
			picUrl = (String) msg.obj;
			ImageLoader.getInstance().displayImage(picUrl, qt_img_user_face,
					circularOptions);
			break;
		case UPDATE_DATE_UI:
			// While the picker is open, only its title follows the scrolled date, and qt_txt_birth
			// stays unchanged.
			if (dialog != null && qt_date_picker_title != null
					&& mCalendar != null) {
				// 更新时间显示UI
				String mDate = DateFormatUtils.getDateStr(mCalendar);
				qt_date_picker_title.setText(mDate);
			}
			break;
		case UPDATE_DATE_PICKER_SUCCESS:
			if (mCalendar != null) {
				// 更新时间显示UI
				String mDate = DateFormatUtils.getDateStr(mCalendar);
				// The confirmed mCalendar is copied into the birthday text that doComplete
				// submits.
				qt_txt_birth.setText(mDate);
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always cancels and finishes, and also restores the MI show flag on a registration
		// screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(mUserModel == null){
				ObtaVan.setMIShow(true);
			}
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		// Returns true only for back, which consumes it; other keys return false without calling
		// super.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	public void onPrepareData() {
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * 刷新头部栏
	 */
	@Override
	public void onRefreshTopbar() {
		setTopbarTitle(title);
		// When editing, the top bar shows a back button; when registering, it shows a logout
		// action instead.
		if (mUserModel != null) {
			setTopbarImgBack();
		} else {
			// 退出登录
			setTopbarFunc(getString(getStringId("qt_string_menu_logout")),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ObtaVan.setMIShow(true);
							// Logout turns the MI show flag back on, logs out, and ends the screen
							// with RESULT_CANCELED.
							ObtaVan.qt_logout(mContext, null);
							Intent intent = new Intent();
							setResult(RESULT_CANCELED, intent);
							finish();
						}
					});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// 已知时间更改日期
	protected void popDatePicker() {
		try {
			View v = View.inflate(this, getLayoutId("qt_dialog_datepicker"),
					null);
			// A new Dialog is created on each open and stored in the shared dialog field, which
			// UPDATE_DATE_UI checks.
			dialog = new Dialog(this, getStyleId("qt_style_dialog_normal"));
			dialog.setContentView(v);
			dialog.show();
			mDatePicker = (QTDatePicker) v
					.findViewById(getId("qt_datePicker"));
			qt_date_picker_title = (TextView) v
					.findViewById(getId("qt_date_picker_title"));

			// 已知日期用于显示
			String knowTime = qt_txt_birth.getText().toString();
			// With no birthday text, the picker starts eighteen years back; otherwise it parses
			// the shown text, so reopening after a cancel restarts from the last confirmed date.
			if (StringUtils.isNull(knowTime)) {
				mCalendar = Calendar.getInstance();
				mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR) - 18);
				mDatePicker.setCalendar(mCalendar);
			} else {
				mCalendar = DateFormatUtils.getString2Calendar(knowTime);
				mDatePicker.setCalendar(mCalendar);
			}
			String mDate = DateFormatUtils.getDateStr(mCalendar);
			qt_date_picker_title.setText(mDate);

			// 滑动UI事件，用于动态显示
			mDatePicker.setOnDateChangeListener(new OnDateChangeListener() {
				@Override
				public void onDateChange(Calendar calendar) {
					// mCalendar changes while scrolling, before any confirmation; cancelling
					// leaves it moved, but the birthday text is only written on confirm.
					mCalendar = calendar;
					sendMessage(UPDATE_DATE_UI);
				}
			});

			// 取消按钮
			v.findViewById(getId("qt_date_picker_action1"))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

			// 确定按钮
			v.findViewById(getId("qt_date_picker_action2"))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendMessage(UPDATE_DATE_PICKER_SUCCESS);
							dialog.dismiss();
						}
					});
		} catch (Exception e) {
			// Any exception while building the dialog is only printed, and the birthday text keeps
			// its value.
			e.printStackTrace();
		}
	}
}
