/*
 * Shows a user's profile card: avatar, nickname and a 2D code image built from a user URL made of
 * the app id, market code and user id, all taken from the UserModel passed in the "user" extra.
 * init fills the views found in rootView, and onRefreshTopbar adds a back button, a title and a
 * share action that rebuilds the same URL and passes it to popSharePlate. Message handling, data
 * preparation and refresh do nothing here.
 */
package com.obtavan.gamesdk.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.BitmapUtils;
import com.obtavan.gamesdk.util.DCodeUtils;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;

/**
 * 用户二维码界面
 * 
 */
public class QTUserDcodeActivity extends BaseActivity {

	// 控件
	private ImageView qt_user_img_face,qt_user_img_ecode,qt_img_user_dcode_top_front;
	private TextView qt_user_txt_name;
	// 二维码图片内容
	private Bitmap dcodeImg;
	// 用户对象
	UserModel mUserModel;

	@Override
	protected void init() {
		super.init();
		
		Intent intent = getIntent();
		if (intent != null) {
			// When the extra is missing, mUserModel stays null and the avatar, code image and
			// nickname steps below are all skipped.
			mUserModel = (UserModel) intent.getSerializableExtra("user");
		}
		
		qt_user_img_face = (ImageView) rootView
				.findViewById(getId("qt_user_img_face"));
		qt_user_img_ecode = (ImageView) rootView
				.findViewById(getId("qt_user_img_ecode"));
		qt_user_txt_name = (TextView) rootView
				.findViewById(getId("qt_user_txt_name"));
		// The dimension is converted to pixels and truncated to int, then used as both width and
		// height, so the generated code is square.
		int ecode_size = (int) getResources().getDimension(ResourceUtil.getDimenId(mContext, "qt_card_img_size"));
		if (mUserModel != null) {
			// 显示头像
			ImageLoader.getInstance().displayImage(
					mUserModel.getFace_url(), qt_user_img_face,
					circularOptions);
			// A code image is only generated while no bitmap is held; an existing dcodeImg is
			// reused.
			if (dcodeImg == null) {
				try {
					String marketCode = ManifestUtil.getMarketCode(this);
					dcodeImg = DCodeUtils
							.Create2DCode(RequestConstant.getUserUrl(
									Config.getAPPID(this),
									marketCode,
									mUserModel.getUserid())
									+ "", ecode_size, ecode_size, true);
				} catch (Exception e) {
					// On failure dcodeImg stays null, so the image view is left as the layout
					// defines it.
					e.printStackTrace();
				}
			}
			if (dcodeImg != null) {
				qt_user_img_ecode.setImageBitmap(dcodeImg);
			}
			// 显示昵称
			qt_user_txt_name.setText(mUserModel.getNickname());
		}
		// Looked up outside the user check, so the top banner is set up even when no user was
		// passed.
		qt_img_user_dcode_top_front = (ImageView) rootView.findViewById(getId("qt_img_user_dcode_top_front"));
		BitmapUtils.fixBackgroundRepeatX(qt_img_user_dcode_top_front);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity = true;
		// isFullActivity is assigned before super.onCreate runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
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
		setTopbarImgBack();
		setTopbarTitle(getString(getStringId("qt_string_user_info_dcode")));
		setTopbarFunc(
				getDrawable(getDrawableId("qt_icon_share")),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 获取渠道标识
						String marketCode = ManifestUtil
								.getMarketCode(QTUserDcodeActivity.this);
						// Built the same way as the code image URL, so the shared link and the
						// scanned code lead to the same address.
						String share_url = RequestConstant.getUserUrl(
								Config.getAPPID(QTUserDcodeActivity.this),
								marketCode, mUserModel.getUserid());
						
						// The share description is stxt, or the nickname when StringUtils.isNull
						// reports stxt as null.
						String stxt = mUserModel.getStxt();
						//分享内容
						String desStr = StringUtils.isNull(stxt)?mUserModel.getNickname():stxt;
						//分享图片地址
						String imgUrl = "";
						// Concatenating with "" gives a String even for a null nickname, which
						// becomes the text "null"; the image URL is empty and the fourth argument
						// is null.
						popSharePlate(""+mUserModel.getNickname(), desStr,
								imgUrl, null, share_url);
					}
				});
	}

}
