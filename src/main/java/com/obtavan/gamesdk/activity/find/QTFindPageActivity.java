/*
 * Shows the discovery page as a list that cannot be pulled to refresh, built from entries a server
 * request returns; each entry's id picks its icon and what a tap does. onPrepareData posts the
 * request, binds the "data" JSON into mEntries and sends REFRESH, and getItemView then draws the
 * rows from mObjects. updateCCData copies the cc count, id and face from shared preferences into
 * fields, in onResume and in updateUI. Entry "1" uses those fields to show the sender's face.
 * Tapping that entry calls resetCCData, which zeroes the stored count before the list opens.
 */
package com.obtavan.gamesdk.activity.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTFindFriendListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.FindModel;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;

import java.util.ArrayList;
import java.util.Map;

/**
 *
 * @title  QTFindPageActivity
 *
 * @description 发现页
 */
public class QTFindPageActivity extends BasePullToRefreshActivity {
	
	
	/**
	 * These fields are filled only from stored values by updateCCData and cleared by resetCCData.
	 */
	int ccnum = 0;
	/**
	 * ccid is only tested for being non-empty, while ccface is also passed to ImageLoader as the
	 * image to load.
	 */
	String ccid = "";
	String ccface = "";

	/**
	 *
	 * @title  getItemView
	 *
	 * @description 获取每个自定义view
	 *
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@SuppressLint("ViewHolder")
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only when a row is first inflated.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_normal2"), null, false);
			holder = new ViewHolder(this);
			holder.qt_item_img_icon = (ImageView) convertView.findViewById(getId("qt_item_img_icon"));
			holder.qt_item_txt_name = (TextView) convertView.findViewById(getId("qt_item_txt_name"));
			holder.qt_item_plate_func = (RelativeLayout) convertView.findViewById(getId("qt_item_plate_func"));
			holder.qt_item_img_func = (ImageView) convertView.findViewById(getId("qt_item_img_func"));
			holder.qt_item_img_func_flag = (ImageView) convertView.findViewById(getId("qt_item_img_func_flag"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// If position is past the end of mObjects, the view is returned as it is, so a recycled
		// row keeps its old content.
		if (mObjects != null && position < mObjects.size()) {
			FindModel model = (FindModel) mObjects.get(position);
			// icon
			int iconId = getDrawableId("qt_icon_find_"+model.getId());
			if (iconId > 0) {
				holder.qt_item_img_icon.setImageResource(iconId);
			}
			// 项目1有新cc消息时显示发送者头像
			if ("1".equals(model.getId())) {
				LogDebugger.info(TAG, "ccnum " + ccnum);
				// All three checks must pass. For example, a count of 3 with an empty face hides
				// the plate.
				if (ccnum > 0 && !StringUtils.isNull(ccid) && !StringUtils.isNull(ccface)) {
					holder.qt_item_plate_func.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(ccface, holder.qt_item_img_func, circularOptions); 
					holder.qt_item_img_func_flag.setVisibility(View.VISIBLE);
				} else {
					holder.qt_item_plate_func.setVisibility(View.GONE);
				}
			} else {
				holder.qt_item_plate_func.setVisibility(View.GONE);
			}
			// Prefixing "" makes a null name show as the text "null" rather than passing null to
			// setText.
			holder.qt_item_txt_name.setText("" + model.getName());
			
		}
		return convertView;
	}

	/**
	 * The class is static, so it holds the activity only through this explicit field.
	 */
	static class ViewHolder {
		ViewHolder(QTFindPageActivity activity) {
			this.activity = activity;
		}
		final QTFindPageActivity activity;
		ImageView qt_item_img_icon;
		TextView qt_item_txt_name;
		RelativeLayout qt_item_plate_func;
		ImageView qt_item_img_func;
		ImageView qt_item_img_func_flag;
	}

	/**
	 * 对比两个对象
	 */
	@Override
	protected boolean isSameObj(Object obj1, Object obj2) {
		// Returns false for every pair, so no two objects are ever reported as the same.
		return false;
	}

	/**
	 *
	 * @title  onItemClick
	 *
	 * @description listview item点击事件（列表item）
	 *
	 * @param arg0
	 * @param arg1
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// The position counts header rows. With one header, position 1 maps to index 0 of
		// mObjects.
		final int headerCount = getListView().getHeaderViewsCount();
		if (mObjects != null && position - headerCount < mObjects.size()) {

			FindModel model = (FindModel) mObjects.get(position - headerCount);
			if ("1".equals(model.getId())) {
				//更新
				resetCCData();
				Intent intent = new Intent(mContext, QTCCListActivity.class);
				intent.putExtra("title", model.getName());
				QTMainActivity.getInstance().startIntent("QTCCListActivity", intent);
			} else if ("2".equals(model.getId())) {
				// 扫一扫
				Intent intent = new Intent(mContext, QTCaptureActivity.class);
				QTMainActivity.getInstance().startIntent("QTCaptureActivity", intent);

			} else if ("3".equals(model.getId())) {
				// 邀请好友
				final boolean iReadContactsTag = SPUtil
						.getSP(mContext, "KEY_READ_CONTACTS_TAG", false);

				final String uname = model.getName();

				if (iReadContactsTag) {
					Intent intent = new Intent(mContext,
							QTFindFriendListActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("title", uname);
					QTMainActivity.getInstance().startIntent(
							"QTFindFriendListActivity", intent);
				} else {
					showAlertDialog(
							getString(getStringId("qt_string_info")),
							getString(getStringId("qt_string_info_content")),
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// The flag is stored only when the dialog's listener runs, so
									// a dialog closed any other way asks again next time.
									SPUtil.setSP(mContext,
											"KEY_READ_CONTACTS_TAG", true);
									Intent intent = new Intent(mContext,
											QTFindFriendListActivity.class);
									intent.putExtra("type", 0);
									intent.putExtra("title", uname);
									QTMainActivity.getInstance().startIntent(
											"QTInviteFriendListActivity",
											intent);
								}
							});
				}

			}
		}
	}

	/**
	 *
	 * @title  onPrepareData
	 *
	 * @description 请求数据
	 */
	@Override
	public void onPrepareData() {

		// The progress indicator is shown only while the list is empty, so reloading an already
		// filled page does not cover it.
		if (mObjects == null || mObjects.size() <= 0) {
			sendMessage(SHOW_PROGRESS);
		}
		doAsync(new BaseActivity.Request(RequestConstant.getHomeDiscoveryUrl(), "post", "") {
			@Override
			protected void onSuccess(Map<String, String> msgMap) {
				String msgData = msgMap.get("data");
				// Empty data leaves the current entries and skips REFRESH, but REMOVE_PROGRESS is
				// still sent so the indicator shown above is removed.
				if (!StringUtils.isNull(msgData)) {
					if (mEntries != null) {
						mEntries.clear();
					}
					mEntries = (ArrayList<FindModel>) JsonUtils.bindDataList(msgData, FindModel.class);
					sendMessage(REFRESH); // 请求网络刷新界面
				}
				sendMessage(REMOVE_PROGRESS);
			}
		});

	}

	/**
	 *
	 * @title  onRefreshTopbar
	 *
	 * @description 刷新topbar
	 */
	@Override
	public void onRefreshTopbar() {
		// The "" prefixes below turn null user fields into the text "null" in the top bar.
		LoginInfoModel model = ObtaVan.getLoginInfo(mContext);
		setTopbarImgFace("" + model.getUserface());
		setTopbarFunc();
		String name = getString(getStringId("qt_string_name"));
		String qtID = getString(getStringId("qt_string_QTID"));
		setTopbarTitle2(name + ":" + model.getUsername(), qtID + ":" + model.getUserid());
	}

	/**
	 *
	 * @title  onResume
	 *
	 * @description onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The stored cc values are reloaded before the list refresh, so rows are drawn with the
		// count saved while the page was away.
		updateCCData();
		if (mObjects != null && mObjects.size() > 0) {
			sendMessage(REFRESH_LIST);
		}
	}
	
	/**
	 *
	 * @title  init
	 *
	 * @description 初始化
	 */
	@Override
	protected void init() {
		super.init();
		// 只点击，不需要下拉刷新
		getPullToRefreshListView().setMode(Mode.DISABLED);
	}
	
	/**
	 * Clears the cc count both in the field and in preferences, then calls sendBroadcastUpdateUI.
	 */
	public void resetCCData() {
		// 重置新cc信息
		ccnum = 0;
		// The zero is stored as well as set in the field, so the next updateCCData call does not
		// bring back the old count.
		SPUtil.setSP(this, "KEY_MSG_CC_NUM", 0);
		// This runs after the stored zero is written, so anything that reloads the count
		// afterwards reads 0.
		sendBroadcastUpdateUI();
	}
	
	/**
	 *
	 * @title  updateCCData
	 *
	 * @description 读取新cc信息
	 */
	public void updateCCData() {
		// 初始化新cc信息
		ccnum = SPUtil.getSP(this, "KEY_MSG_CC_NUM", 0);
		ccid = SPUtil.getSP(this, "KEY_MSG_CC_ID", "");
		ccface = SPUtil.getSP(this, "KEY_MSG_CC_USER_FACE", "");
	}
	

	/**
	 * 
	 * @title  updateUI
	 * 
	 * @description 更新布局,子类可覆盖
	 */
	@Override
	public void updateUI() {
		super.updateUI();
		// Re-reads the cc values before REFRESH_LIST, so the entry "1" row is drawn from the
		// latest stored count, id and face.
		updateCCData();
		sendMessage(REFRESH_LIST);
	}
}
