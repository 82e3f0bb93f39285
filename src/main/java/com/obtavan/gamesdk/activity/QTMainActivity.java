/*
 * Builds the SNS window at ObtaVan.layoutW by ObtaVan.layoutH. It wires the shared top bar and a
 * bar of five tabs, and listens for ACTION_UPDATE_UI to redraw the unread flags and call the
 * current page's callUpdateUI. Every page opens through startIntent, which records its id and
 * intent in QTActivityIdManager; showPage then starts the page in the LocalActivityManager and
 * swaps its decor view into qt_main_container. doBack and selectTab pop that stack: tab pages (ids
 * "tab1".."tab5") are only popped, while other pages are destroyed when left. showPage resets the
 * top bar before each page is started or brought back. The static instance lets other code reach
 * the open window.
 */
package com.obtavan.gamesdk.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.find.QTFindPageActivity;
import com.obtavan.gamesdk.activity.friend.QTFriendsPageActivity;
import com.obtavan.gamesdk.activity.home.QTHomePageActivity;
import com.obtavan.gamesdk.activity.message.QTNoticeListActivity;
import com.obtavan.gamesdk.activity.message.QTPKListActivity;
import com.obtavan.gamesdk.activity.question.QTQusPageActivity;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.framework.QTActivityIdManager;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.QTSwitchButton;

/**
 * The SNS window. It hosts the pages (BaseActivity with isFullActivity false) as embedded
 * activities, with QTActivityIdManager as its back stack, and owns the top bar those pages drive.
 * Full pages open outside it through startFullIntent. Layout qt_main_layout_land / _port (a
 * RelativeLayout root), one qt_main_tab per tab in qt_main_tabbar.
 */
public class QTMainActivity extends ActivityGroup {

	/** The extra that names the first tab, "tab1".."tab5". */
	public static final String EXTRA_TAB = "tab";
	/**
	 * Receiving this broadcast makes the window redraw its unread flags and call callUpdateUI on
	 * the current page.
	 */
	public static final String ACTION_UPDATE_UI = "qt_BROADCAST_UPDATE_UI";

	/**
	 * The order fixes each tab's number: index i is id "tab" + (i + 1), string qt_string_tab_(i+1)
	 * and icons qt_icon_tab_(i+1)_c / _n.
	 */
	private static final Class<?>[] TABS = { QTHomePageActivity.class, QTQusPageActivity.class, QTFindPageActivity.class,
			QTNoticeListActivity.class, QTPKListActivity.class };
	/** The unread counters shown as each tab's flag; null for a tab without one. */
	private static final String[] TAB_COUNTERS = { "KEY_NEW_ACT_NUM", null, "KEY_MSG_CC_NUM", null, null };

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this window, so an
	 * older window's destroy cannot wipe a newer one.
	 */
	private static QTMainActivity instance;

	/**
	 * True from onStop until the next onStart or onResume.
	 */
	public boolean isStop = false;

	private ViewGroup qt_main_container;
	private View[] tabItems = new View[TABS.length];
	/**
	 * -1 until the first selectTab, so the first selection never takes the early return.
	 */
	private int currentTab = -1;

	private TextView qt_main_topbar_title;
	private TextView qt_main_topbar_title2;
	private TextView qt_main_topbar_title2_sub;
	private TextView qt_main_topbar_txt_fun;
	private ImageView qt_main_topbar_img_face;
	private ImageView qt_main_topbar_img_back;
	private ImageView qt_main_topbar_img_icon;
	private ImageView qt_main_topbar_img_fun;
	private ImageView qt_main_topbar_img_fun_setting;
	private ImageView qt_main_topbar_img_setting_flag;
	private QTSwitchButton qt_main_topbar_switch_fun;
	private View qt_main_topbar_right_plate;

	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshFlags();
			Activity page = getLocalActivityManager().getCurrentActivity();
			if (page instanceof BaseActivity) {
				((BaseActivity) page).callUpdateUI();
			}
		}
	};

	public static QTMainActivity getInstance() {
		return instance;
	}

	private int getId(String name) {
		return ResourceUtil.getId(this, name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		boolean landscape = "landscape".equals(ObtaVan.QTScreenOrientation);
		setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this, landscape ? "qt_main_layout_land" : "qt_main_layout_port"));

		// 内容区域大小与 BaseActivity.setContentViewSize 一致
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ObtaVan.layoutW, ObtaVan.layoutH);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(getId("qt_main_content")).setLayoutParams(layoutParams);
		qt_main_container = (ViewGroup) findViewById(getId("qt_main_container"));

		qt_main_topbar_img_icon = (ImageView) findViewById(getId("qt_main_topbar_img_icon"));
		qt_main_topbar_img_face = (ImageView) findViewById(getId("qt_main_topbar_img_face"));
		qt_main_topbar_img_back = (ImageView) findViewById(getId("qt_main_topbar_img_back"));
		qt_main_topbar_img_fun = (ImageView) findViewById(getId("qt_main_topbar_img_fun"));
		qt_main_topbar_img_fun_setting = (ImageView) findViewById(getId("qt_main_topbar_img_fun_setting"));
		qt_main_topbar_img_setting_flag = (ImageView) findViewById(getId("qt_main_topbar_img_setting_flag"));
		qt_main_topbar_right_plate = findViewById(getId("qt_main_topbar_right_plate"));
		qt_main_topbar_title = (TextView) findViewById(getId("qt_main_topbar_title"));
		qt_main_topbar_title2 = (TextView) findViewById(getId("qt_main_topbar_title2"));
		qt_main_topbar_title2_sub = (TextView) findViewById(getId("qt_main_topbar_title2_sub"));
		qt_main_topbar_txt_fun = (TextView) findViewById(getId("qt_main_topbar_txt_fun"));
		qt_main_topbar_switch_fun = (QTSwitchButton) findViewById(getId("qt_main_topbar_switch_fun"));

		// The back arrow and the back key both go through doBack.
		qt_main_topbar_img_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doBack();
			}
		});
		// Without renew, a friends page already running under this id is reused instead of
		// recreated.
		qt_main_topbar_img_fun_setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startIntent("QTFriendsPageActivity", new Intent(QTMainActivity.this, QTFriendsPageActivity.class));
			}
		});
		findViewById(getId("qt_main_close")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doClose();
			}
		});

		// 底部（横屏为侧边）标签栏
		LinearLayout tabbar = (LinearLayout) findViewById(getId("qt_main_tabbar"));
		// A vertical bar (the landscape side bar) shares its height equally among the tabs; a
		// horizontal bar shares its width, both through weight 1.
		boolean vertical = tabbar.getOrientation() == LinearLayout.VERTICAL;
		for (int i = 0; i < TABS.length; i++) {
			final int index = i;
			View item = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "qt_main_tab"), tabbar, false);
			((TextView) item.findViewById(getId("qt_tab_item_txt"))).setText(ResourceUtil.getStringId(this, "qt_string_tab_" + (i + 1)));
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectTab(index);
				}
			});
			tabbar.addView(item, vertical ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f) : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			tabItems[i] = item;
		}

		IntentFilter filter = new IntentFilter(ACTION_UPDATE_UI);
		// Only the three-argument overload, available from API 33, can mark the receiver as not
		// exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(mUpdateReceiver, filter);
		}

		// The launching intent picks the first tab; onNewIntent applies the same rule when the
		// window receives a new intent.
		selectTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		selectTab(intent);
	}

	/** "tabN" selects the N-th tab; anything else the first. */
	private void selectTab(Intent intent) {
		String tab = intent == null ? null : intent.getStringExtra(EXTRA_TAB);
		// "tab3" gives 3, so index 2. "tab9" is out of range and gives index 0, as do null, "home"
		// and "tabx" (str2Int falls back to 1).
		int n = StringUtils.isNull(tab) || !tab.startsWith("tab") ? 1 : StringUtils.str2Int(tab.substring(3), 1);
		selectTab(n >= 1 && n <= TABS.length ? n - 1 : 0);
	}

	/** Empties the back stack down to the chosen tab page, which stays alive across tab switches. */
	private void selectTab(int index) {
		QTActivityIdManager ids = QTActivityIdManager.getInstance();
		// Returns early only when the chosen tab is already on top; if other pages lie above it,
		// they are still cleared.
		if (index == currentTab && ("tab" + (index + 1)).equals(ids.getLastId())) {
			return;
		}
		// Pops the whole stack; pages whose id starts with "tab" are only popped, so tab pages
		// keep their state across switches.
		while (ids.getLastId() != null) {
			String id = ids.removeLast();
			if (!id.startsWith("tab")) {
				getLocalActivityManager().destroyActivity(id, true);
			}
		}
		currentTab = index;
		Intent intent = new Intent(this, TABS[index]);
		intent.putExtra("title", getString(ResourceUtil.getStringId(this, "qt_string_tab_" + (index + 1))));
		// The tab id goes back on the stack bottom; startIntent without renew does not destroy the
		// tab page kept alive by the loop above.
		startIntent("tab" + (index + 1), intent);
		refreshFlags();
	}

	/** Shows the tabs' selection and the unread flags kept in the SP counters. */
	private void refreshFlags() {
		for (int i = 0; i < TABS.length; i++) {
			View item = tabItems[i];
			boolean selected = i == currentTab;
			item.setSelected(selected);
			((ImageView) item.findViewById(getId("qt_tab_item_img"))).setImageResource(
					ResourceUtil.getDrawableId(this, "qt_icon_tab_" + (i + 1) + (selected ? "_c" : "_n")));
			// Only tabs 1 and 3 have counters, so a KEY_NEW_ACT_NUM of 2 flags tab 1, and tabs 2,
			// 4 and 5 never show a flag.
			boolean unread = TAB_COUNTERS[i] != null && SPUtil.getSP(this, TAB_COUNTERS[i], 0) > 0;
			item.findViewById(getId("qt_tab_item_img_flag")).setVisibility(unread ? View.VISIBLE : View.GONE);
		}
		// Pending friend requests flag the icon that opens the friends page.
		qt_main_topbar_img_setting_flag.setVisibility(SPUtil.getSP(this, "KEY_MSG_ADD_FRIENDS", 0) > 0 ? View.VISIBLE : View.GONE);
	}

	public void startIntent(String id, Intent intent) {
		startIntent(id, intent, false);
	}

	/** Opens a page in the window under id; with renew, a page already running under id starts anew. */
	public void startIntent(String id, Intent intent, boolean renew) {
		if (renew) {
			// Destroying the page first makes startActivity build it anew under the same id.
			getLocalActivityManager().destroyActivity(id, true);
		}
		// The id and intent are recorded before the page is shown; doBack later re-shows the page
		// below from this record.
		QTActivityIdManager.getInstance().addActivity(id, intent);
		showPage(id, intent);
	}

	private void showPage(String id, Intent intent) {
		resetTopbarBarUI();
		Window window = getLocalActivityManager().startActivity(id, intent);
		// The container holds one page view at a time, so the previous page's view is removed but
		// not destroyed here.
		qt_main_container.removeAllViews();
		qt_main_container.addView(window.getDecorView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void startFullIntent(Intent intent) {
		startActivity(intent);
	}

	/** Closes the current page and shows the one below it, or closes the window at the bottom. */
	public void doBack() {
		QTActivityIdManager ids = QTActivityIdManager.getInstance();
		// With stack [tab1, detail], the detail page is popped, destroyed and tab1 is shown again;
		// with stack [tab1], nothing is left and the window closes.
		String id = ids.removeLast();
		String lastId = ids.getLastId();
		if (lastId == null) {
			doClose();
			return;
		}
		// A popped id that is still on top (pushed twice) is still shown, so it is not destroyed,
		// and tab pages are never destroyed.
		if (id != null && !id.equals(lastId) && !id.startsWith("tab")) {
			getLocalActivityManager().destroyActivity(id, true);
		}
		showPage(lastId, ids.getLastIntent());
	}

	public void doClose() {
		// Clearing the stack here means the next window starts from an empty stack.
		QTActivityIdManager.getInstance().clearList();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so it never reaches the default handling while the window is
		// open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** A page asked for a permission through the window: once granted, it loads again. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Activity page = getLocalActivityManager().getCurrentActivity();
		// Any request code counts and only the first result is checked; the page the user is on
		// reloads through onPrepareData.
		if (page instanceof BaseActivity && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			((BaseActivity) page).onPrepareData();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStop = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The unread counters may have changed while the window was hidden, so the flags are
		// redrawn on every resume.
		isStop = false;
		refreshFlags();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
	}

	@Override
	protected void onDestroy() {
		// Balances the registration in onCreate before the window goes away.
		unregisterReceiver(mUpdateReceiver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	// ========================== 顶栏：嵌入页面通过以下方法设置 ==========================

	public void resetTopbarBarUI() {
		// The default bar shows only the logo; the three-way right side (plate, icon, switch) is
		// hidden until a page sets one.
		qt_main_topbar_img_icon.setVisibility(View.VISIBLE);
		qt_main_topbar_img_icon.setImageResource(ResourceUtil.getDrawableId(this, "qt_main_logo"));
		qt_main_topbar_img_face.setVisibility(View.GONE);
		qt_main_topbar_img_back.setVisibility(View.GONE);
		qt_main_topbar_title.setVisibility(View.GONE);
		qt_main_topbar_title2.setVisibility(View.GONE);
		qt_main_topbar_title2_sub.setVisibility(View.GONE);
		qt_main_topbar_right_plate.setVisibility(View.GONE);
		qt_main_topbar_img_fun.setVisibility(View.GONE);
		qt_main_topbar_img_fun_setting.setVisibility(View.GONE);
		qt_main_topbar_switch_fun.setVisibility(View.GONE);
	}

	/** Shows the icon that opens the friends page. */
	public void setTopbarFunc() {
		// The icon's listener, set in onCreate, opens the friends page.
		qt_main_topbar_img_fun_setting.setVisibility(View.VISIBLE);
	}

	/**
	 * Each setTopbarFunc variant shows one right-side control and hides the other two, so only the
	 * latest call stays visible.
	 */
	public void setTopbarFunc(Drawable icon, View.OnClickListener listener) {
		qt_main_topbar_img_fun.setImageDrawable(icon);
		qt_main_topbar_img_fun.setOnClickListener(listener);
		qt_main_topbar_right_plate.setVisibility(View.GONE);
		qt_main_topbar_img_fun.setVisibility(View.VISIBLE);
		qt_main_topbar_switch_fun.setVisibility(View.GONE);
	}

	public void setTopbarFunc(String word, View.OnClickListener listener) {
		qt_main_topbar_txt_fun.setText(word);
		qt_main_topbar_right_plate.setOnClickListener(listener);
		qt_main_topbar_right_plate.setVisibility(View.VISIBLE);
		qt_main_topbar_img_fun.setVisibility(View.GONE);
		qt_main_topbar_switch_fun.setVisibility(View.GONE);
	}

	public void setTopbarFunc(String words1, String words2, CompoundButton.OnCheckedChangeListener changeListener, boolean isChecked) {
		qt_main_topbar_right_plate.setVisibility(View.GONE);
		qt_main_topbar_img_fun.setVisibility(View.GONE);
		qt_main_topbar_switch_fun.setVisibility(View.VISIBLE);
		qt_main_topbar_switch_fun.setTextOnAndOff(words1, words2);
		// 先去掉旧监听，避免设置初值时触发
		qt_main_topbar_switch_fun.setOnCheckedChangeListener(null);
		qt_main_topbar_switch_fun.setChecked(isChecked);
		qt_main_topbar_switch_fun.setOnCheckedChangeListener(changeListener);
	}

	public void setTopbarImgBack() {
		// INVISIBLE rather than GONE keeps the icon's space in the top bar.
		qt_main_topbar_img_icon.setVisibility(View.INVISIBLE);
		qt_main_topbar_img_face.setVisibility(View.GONE);
		qt_main_topbar_img_back.setVisibility(View.VISIBLE);
	}

	/** The face is drawn with the circular options of the page that asks for it. */
	public void setTopbarImgFace(String iconUrl) {
		qt_main_topbar_img_icon.setVisibility(View.INVISIBLE);
		qt_main_topbar_img_face.setVisibility(View.VISIBLE);
		Activity page = getLocalActivityManager().getCurrentActivity();
		// The face loads only when the current page is a BaseActivity, because its circularOptions
		// are needed; otherwise the view is shown with no new image.
		if (page instanceof BaseActivity) {
			ImageLoader.getInstance().displayImage(iconUrl, qt_main_topbar_img_face, ((BaseActivity) page).circularOptions);
		}
		qt_main_topbar_img_back.setVisibility(View.GONE);
	}

	public void setTopbarImgIcon(Drawable icon) {
		qt_main_topbar_img_icon.setVisibility(View.VISIBLE);
		// A null icon keeps the image already there, the logo after a reset.
		if (icon != null) {
			qt_main_topbar_img_icon.setImageDrawable(icon);
		}
		qt_main_topbar_img_face.setVisibility(View.GONE);
		qt_main_topbar_img_back.setVisibility(View.GONE);
	}

	public void setTopbarTitle(String title) {
		qt_main_topbar_title.setText(title);
		qt_main_topbar_title.setVisibility(View.VISIBLE);
	}

	/**
	 * title2 and its sub line are separate views, so showing them leaves the main title's
	 * visibility unchanged.
	 */
	public void setTopbarTitle2(String title, String sub) {
		qt_main_topbar_title2.setText(title);
		qt_main_topbar_title2_sub.setText(sub);
		qt_main_topbar_title2.setVisibility(View.VISIBLE);
		qt_main_topbar_title2_sub.setVisibility(View.VISIBLE);
	}
}
