/*
 * Robolectric tests of the find tab pages inside QTMainActivity: its three rows, the community
 * feed, posting, praise, comments, reports, the QR scanner, and the contacts invite. Each test
 * runs against a local SdkServer that TestServer starts, with a bare Activity as the game,
 * registered with app id 10000 in portrait. Helpers sign a phone number in, start the activity
 * that the code under test last asked for, and go from the find tab to the feed and then to a
 * comments page. Results are checked both on screen and in the server's store and cc data.
 * Activities built here are kept in controllers and destroyed after each test.
 */
package com.obtavan.gamesdk.activity.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTFindFriendListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTReportActivity;
import com.obtavan.gamesdk.activity.user.QTUserInfoActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.framework.BaseListActivity;
import com.obtavan.gamesdk.model.CCListModel;
import com.obtavan.gamesdk.model.CommentListModel;
import com.obtavan.gamesdk.model.SortModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DCodeUtils;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.Answer;
import sdkserver.CCRoutes;
import sdkserver.SdkServer;
import sdkserver.Store;
import sdkserver.TestServer;

/** The find tab: its rows, the community feed, comments, reports, the QR scanner, the contacts invite. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

	/** The phone's contacts: the host's provider, holding the rows a test made. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, so the rows outlive a test; the contacts test clears the list before filling it.
		 */
		static final List<String[]> ROWS = new ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has the caller's projection as its columns, and each row is added whole,
			// ignoring the selection, arguments and sort order. MatrixCursor.addRow throws
			// IllegalArgumentException when a row's length differs from the column count, so the
			// rows here, each holding two values, fit only a two-column projection.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : ROWS) {
				cursor.addRow(row);
			}
			return cursor;
		}

		public String getType(Uri uri) {
			// No type, no inserts, no deletes and no updates: the provider only answers queries.
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Application app;
	private Activity game;
	private SdkServer server;
	private QTMainActivity window;
	/**
	 * Every activity that start() builds, in build order; when a test opens the window first,
	 * index 0 is the window's controller.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestServer.start(game);
		// Registers the bare game activity with app id 10000 in portrait orientation.
		ObtaVan.registerGame(game, "10000", "portrait", false);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : controllers) {
			c.destroy();
		}
	}

	private Store.User signIn(String phone) {
		// Signs in through TestServer, then looks the user up in the server store, which is keyed
		// by phone.
		TestServer.signIn(game, phone);
		Store.User me = server.store.usersByPhone.get(phone);
		// The nickname ends with the phone's digits after index 7: "13700000001" gives "0001".
		me.nickname = "玩家" + phone.substring(7);
		// Drops the activity intents that signing in recorded, so the next start() gets the intent
		// of the test's own action.
		shadowOf(app).clearNextStartedActivities();
		return me;
	}

	private <T extends Activity> T start(Class<T> type) {
		// getNextStartedActivity consumes the oldest recorded intent; with none recorded, the
		// controller is built from null.
		ActivityController<T> c = Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).setup();
		controllers.add(c);
		return c.get();
	}

	/** The window on the find tab, its rows loaded. */
	private QTFindPageActivity openFindTab() {
		ObtaVan.qt_openSNS(app, "tab3");
		window = start(QTMainActivity.class);
		QTFindPageActivity find = (QTFindPageActivity) page();
		// The find page fills mObjects with its three rows; they are not counted as loaded until
		// all three are there.
		TestServer.await(() -> find.mObjects.size() == 3);
		return find;
	}

	private Activity page() {
		return window.getLocalActivityManager().getCurrentActivity();
	}

	/** The feed, opened from the find tab, with the newest post listed. */
	private QTCCListActivity openFeed() {
		clickRow(openFindTab(), 0);
		QTCCListActivity feed = (QTCCListActivity) page();
		// Waits until row 0 is server.cc.posts.get(0), the newest post; that post is added after
		// the others in these tests.
		TestServer.await(() -> feed.mObjects.size() > 0 && id(feed, 0).equals(server.cc.posts.get(0).id));
		return feed;
	}

	/** A post of another user, and its comments page opened from the feed. */
	private QTCCComListActivity openComments() {
		// The post of user 13700000099 is newest, so it becomes row 0 of the feed, and tapping
		// that row starts the comments page as a separate activity, which start() builds.
		server.cc.add(server.store.userOf("13700000099"), "10000", "2", "谁来比一比", "", "");
		clickRow(openFeed(), 0);
		QTCCComListActivity comments = start(QTCCComListActivity.class);
		TestServer.await(() -> comments.mObjects.size() > 0);
		return comments;
	}

	private static String id(BaseListActivity list, int i) {
		return ((CCListModel) list.mObjects.get(i)).getId();
	}

	private static ListView listView(Activity page) {
		View list = page.findViewById(ResourceUtil.getId(page, "qt_pull_refresh_list"));
		// List pages keep their ListView inside a PullToRefreshListView with id
		// qt_pull_refresh_list; pages without one, such as the report page, use android.R.id.list.
		return list == null ? (ListView) page.findViewById(android.R.id.list) : ((PullToRefreshListView) list).getRefreshableView();
	}

	private static void clickRow(Activity page, int index) {
		ListView list = listView(page);
		// Row positions passed to performItemClick count header views, so the header count is
		// added to the index in mObjects.
		list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(Activity page, int index) {
		ListView list = listView(page);
		// Builds a fresh row view from the adapter, without a view to reuse, so it shows the model
		// as it stands at the moment of the call.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static View view(View root, String id) {
		return root.findViewById(ResourceUtil.getId(root.getContext(), id));
	}

	private static String text(View root, String id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	private static void click(Activity activity, String id) {
		view(activity.getWindow().getDecorView(), id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void awaitToast(String name) {
		String text = app.getString(ResourceUtil.getStringId(app, name));
		// Resolves the string resource first, then waits for the newest toast to show exactly that
		// text.
		TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theFindTabListsItsRowsAndTheCommunityRowClearsTheNewPostFlag() {
		// One new post, with its id and the poster's face URL on the test server, so the community
		// row shows its new-post marker.
		SPUtil.setSP(app, "KEY_MSG_CC_NUM", 1);
		SPUtil.setSP(app, "KEY_MSG_CC_ID", "1");
		SPUtil.setSP(app, "KEY_MSG_CC_USER_FACE", server.baseUrl() + "file/none.png");
		QTFindPageActivity find = openFindTab();
		assertEquals("游戏社区", text(row(find, 0), "qt_item_txt_name"));
		assertEquals("扫一扫", text(row(find, 1), "qt_item_txt_name"));
		assertEquals("邀请好友", text(row(find, 2), "qt_item_txt_name"));
		assertEquals(View.VISIBLE, view(row(find, 0), "qt_item_plate_func").getVisibility());
		clickRow(find, 0);
		assertTrue(page() instanceof QTCCListActivity);
		// The default -1 tells a missing key apart from the 0 that opening the feed writes.
		assertEquals(0, SPUtil.getSP(app, "KEY_MSG_CC_NUM", -1));
	}

	@Test
	public void aPostWithTextAndPictureComesToTheTopOfTheFeedAndAnEmptyOneIsRefused() throws Exception {
		Store.User me = signIn("13700000001");
		server.cc.add(server.store.userOf("13700000099"), "10000", "2", "早到的动态", "", "");
		QTCCListActivity feed = openFeed();
		// The top bar's icon starts QTCCAskActivity, which start() then builds.
		click(window, "qt_main_topbar_img_fun");
		QTCCAskActivity ask = start(QTCCAskActivity.class);
		// Sending with no content is refused with qt_string_com_empty, and the ask page stays
		// open.
		click(ask, "qt_main_topbar_right_plate");
		awaitToast("qt_string_com_empty");

		((EditText) view(ask.getWindow().getDecorView(), "qt_edit_cc_ask_content")).setText("今天跑了三千米");
		// The counter shows the content's length in characters: seven for this text.
		assertEquals("7", text(ask.getWindow().getDecorView(), "qt_edit_cc_ask_txt_num"));
		File picture = new File(game.getCacheDir(), "run.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Writes a 32x32 PNG into the cache, then hands its path over with PICK_IMG_SUCCESS,
			// the message a picked picture produces, which makes the page upload it.
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ask.sendMessage(BaseActivity.PICK_IMG_SUCCESS, picture.getPath());
		awaitToast("qt_string_upload_success");
		click(ask, "qt_main_topbar_right_plate");
		// After a successful send the ask page finishes itself.
		TestServer.await(ask::isFinishing);

		controllers.get(0).pause().resume(); // the window comes back to the front
		CCRoutes.Post post = server.cc.posts.get(0);
		TestServer.await(() -> id(feed, 0).equals(post.id));
		assertEquals(me.uid, post.uid);
		assertEquals("今天跑了三千米", text(row(feed, 0), "qt_cc_txt_content"));
		// The post's first picture URL points at the server's file/face_ path for the poster's
		// uid.
		assertTrue(((CCListModel) feed.mObjects.get(0)).getPic1().startsWith(server.baseUrl() + "file/face_" + me.uid));
	}

	@Test
	public void praisingAPostCountsOnceForEachUser() {
		Store.User me = signIn("13700000002");
		// The other user's post, whose praisers set records the uid of each user who praised it.
		CCRoutes.Post post = server.cc.add(server.store.userOf("13700000099"), "10000", "2", "求赞", "", "");
		QTCCListActivity feed = openFeed();
		assertEquals("0", text(row(feed, 0), "qt_cc_txt_num_praise"));
		view(row(feed, 0), "qt_cc_plate_praise").performClick();
		TestServer.await(() -> "1".equals(((CCListModel) feed.mObjects.get(0)).getNumpraise()));
		assertEquals(Arrays.asList(me.uid), new ArrayList<>(post.praisers));
		view(row(feed, 0), "qt_cc_plate_praise").performClick();
		// A second praise from the same user only brings up a toast, and the count stays at 1.
		TestServer.await(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(row(feed, 0), "qt_cc_txt_num_praise"));
	}

	@Test
	public void pullingUpAddsOlderPostsAndAPkResultShowsItsOutcome() {
		Store.User other = server.store.userOf("13700000099");
		// Added before the ten text posts, this type "1" post with PK data is the oldest, so it
		// lands at index 10, past the first page.
		server.cc.add(other, "10000", "1", "PK", "", "{\"result\":\"0\",\"pktext\":\"PK输了\",\"cuid\":\"" + other.uid + "\"}");
		for (int i = 0; i < 10; i++) {
			server.cc.add(other, "10000", "2", "第" + i + "条", "", "");
		}
		QTCCListActivity feed = openFeed();
		// The first page holds 10 posts; the PK post is not among them.
		assertEquals(10, feed.mObjects.size());
		// the list pulled up past its footer, as PullToRefreshBase hands it on
		PullToRefreshListView list = (PullToRefreshListView) view(feed.getWindow().getDecorView(), "qt_pull_refresh_list");
		// Reads PullToRefreshBase's private "listener" field and calls onPullUpToRefresh on it
		// directly, which is the call a pull past the footer ends in.
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>> getField(list, "listener").onPullUpToRefresh(list);
		TestServer.await(() -> feed.mObjects.size() > 10);
		assertEquals(server.cc.posts.get(10).id, id(feed, 10));
		View pk = row(feed, 10);
		assertEquals(View.VISIBLE, view(pk, "qt_cc_plate_pk").getVisibility());
		assertEquals("PK输了", text(pk, "qt_cc_txt_pktext"));
		// A PK with result "0" shows the qt_icon_pk_fail drawable.
		assertEquals(ResourceUtil.getDrawableId(app, "qt_icon_pk_fail"),
				shadowOf(((ImageView) view(pk, "qt_cc_img_pk_result")).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aReplyToThePostAndToACommenterIsListedAndAnEmptyOneIsRefused() {
		Store.User me = signIn("13700000003");
		QTCCComListActivity comments = openComments();
		EditText input = (EditText) view(comments.getWindow().getDecorView(), "qt_edit_input_content");
		// Sending an empty comment is refused with qt_string_content_empty.
		click(comments, "qt_btn_input_send");
		awaitToast("qt_string_content_empty");
		input.setText("加油");
		click(comments, "qt_btn_input_send");
		// The newest comment is listed first.
		TestServer.await(() -> "加油".equals(((CommentListModel) comments.mObjects.get(0)).getBody()));

		// Tapping a comment fills the input with a reply prefix naming its author; sending only
		// that prefix is still refused as empty.
		clickRow(comments, 0);
		assertEquals("回复:" + me.nickname + " ", input.getText().toString());
		click(comments, "qt_btn_input_send");
		awaitToast("qt_string_content_empty");
		// Appends rather than replaces, so the prefix stays and the comment is sent as a reply.
		input.append("谢谢");
		click(comments, "qt_btn_input_send");
		TestServer.await(() -> comments.mObjects.size() == 2);
		// The reply is listed first, naming both users; the server stores only the text after the
		// prefix, with the sender as cuid.
		assertEquals(me.nickname + " 回复 " + me.nickname + "：谢谢", text(row(comments, 0), "qt_txt_c_item_content"));
		assertEquals(me.nickname + "：加油", text(row(comments, 1), "qt_txt_c_item_content"));
		CCRoutes.Comment reply = server.cc.posts.get(0).comments.get(0);
		assertEquals("谢谢", reply.body);
		assertEquals(me.uid, reply.cuid);
	}

	@Test
	public void commentsOpenedWithoutTheAuthorFromAServerSendingNoListShowTheEmptyRow() throws Exception {
		// A second server on port 0, which takes any free port, whose comment list answer has
		// "comments" as an empty object rather than a list.
		SdkServer other = SdkServer.start(0);
		other.route("cc/comment/list", call -> Answer.ok("获取成功", "{\"ispraise\":\"0\",\"comments\":{}}"));
		// Points the app's META_SERVER metadata at the second server, so the comments page asks
		// it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString(RequestConstant.META_SERVER, other.baseUrl());
		// Opened directly with cid "1" and no other extra.
		ActivityController<QTCCComListActivity> c = Robolectric.buildActivity(QTCCComListActivity.class,
				new Intent(app, QTCCComListActivity.class).putExtra("cid", "1")).setup();
		controllers.add(c);
		// The empty answer yields exactly one item, the empty row.
		TestServer.await(() -> c.get().mObjects.size() == 1);
		assertEquals(View.VISIBLE, view(row(c.get(), 0), "qt_txt_c_item_empty").getVisibility());
		other.stop();
	}

	@Test
	public void aReportSendsTheFirstChosenReasonForThePost() {
		signIn("13700000004");
		// Waits until the server config has a non-empty conf0 before the comments page is opened.
		TestServer.await(() -> ObtaVan.getSdkConfig(game).getConf0().length() > 0);
		QTCCComListActivity comments = openComments();
		click(comments, "qt_cc_txt_report");
		QTReportActivity report = start(QTReportActivity.class);
		// With only row 0 clicked, sending is refused with qt_string_report_type_empty.
		clickRow(report, 0);
		click(report, "qt_main_topbar_right_plate");
		awaitToast("qt_string_report_type_empty");
		// Rows 1 and 2 are then chosen; the report carries catid "2", from row 1, with targetid
		// "3" and the post id as targetvalue.
		clickRow(report, 1);
		clickRow(report, 2);
		click(report, "qt_main_topbar_right_plate");
		TestServer.await(report::isFinishing);
		CCRoutes.Report sent = server.cc.reports.get(server.cc.reports.size() - 1);
		assertEquals(Arrays.asList("2", "3", server.cc.posts.get(0).id),
				Arrays.asList(sent.catid, sent.targetid, sent.targetvalue));
	}

	/** An NV21 preview frame of the size the camera gives, white, with the text's QR code in it. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-resolution Y plane of width*height bytes, followed by interleaved
		// chroma taking half as much again: 640x480 gives 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 0xff in every luma byte makes the frame white.
		Arrays.fill(nv21, (byte) 0xff);
		Bitmap qr = DCodeUtils.Create2DCode(text, 200, 200);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// Copies the 200x200 code into the Y plane at offset (10, 10), using the red
				// channel as luma. The preview must be at least 210 pixels wide and tall, or rows
				// wrap and the index can run past the array.
				nv21[(y + 10) * size.width + x + 10] = (byte) Color.red(qr.getPixel(x, y));
			}
		}
		return nv21;
	}

	@Test
	public void aScannedUserCodeOpensTheUsersPageAndOtherTextIsShown() throws Exception {
		Store.User other = server.store.userOf("13700000098");
		// Row 1 of the find tab opens the scanner as the embedded page.
		clickRow(openFindTab(), 1);
		Activity scanner = page();
		SurfaceView preview = (SurfaceView) view(scanner.getWindow().getDecorView(), "qt_preview_view");
		ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder();
		// The fake holder does not call its callbacks by itself; calling surfaceCreated is what
		// makes the scanner open its camera.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The scanner's private camera field, read by reflection so frames can be handed to its
		// preview callback.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		shadowOf(camera).invokePreviewCallback(frame(camera, "RUN-3000M"));
		// Text that is not a user's URL is shown as the result.
		assertEquals("RUN-3000M", text(scanner.getWindow().getDecorView(), "qt_txtResult"));

		// A code holding this user URL, built from the app id, market code and uid, opens
		// QTUserInfoActivity with that uid.
		String url = RequestConstant.getUserUrl(Config.getAPPID(game), ManifestUtil.getMarketCode(game), other.uid);
		shadowOf(camera).invokePreviewCallback(frame(camera, url));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(QTUserInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(other.uid, opened.getStringExtra("uid"));
	}

	@Test
	public void contactsAreListedByPinyinLetterAndInvitedBySmsOrInTheGame() {
		Store.User me = signIn("13700000005");
		Store.User player = server.store.userOf("13700000097");
		Contacts.ROWS.clear();
		// Each row holds a name and a phone number, matching the two-column projection the
		// provider needs; the second number is the player's registered phone.
		Contacts.ROWS.add(new String[] { "张三", "138 0000-1111" });
		Contacts.ROWS.add(new String[] { "李四", player.phone });
		// Registers the provider under ContactsContract.AUTHORITY, so the app's contacts queries
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		clickRow(openFindTab(), 2);
		// Row 2 asks in a dialog first, and action2 goes on to the invite list.
		ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(app, "qt_date_picker_action2")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		QTFindFriendListActivity invite = (QTFindFriendListActivity) page();
		// Waits until both contacts are listed and row 0 has a user id, that is, the server has
		// matched it to a player.
		TestServer.await(() -> invite.mObjects.size() == 2 && !((SortModel) invite.mObjects.get(0)).getUserid().isEmpty());
		// Sorting by the pinyin initial puts the "L" contact before the "Z" one.
		assertEquals("L李四", text(row(invite, 0), "qt_txt_sort_catalog") + text(row(invite, 0), "qt_txt_sort_title"));
		assertEquals("Z张三", text(row(invite, 1), "qt_txt_sort_catalog") + text(row(invite, 1), "qt_txt_sort_title"));

		clickRow(invite, 1);
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The non-player row opens an SMS to the number with its space and dash taken out.
		assertEquals("smsto:13800001111", sms.getDataString());
		clickRow(invite, 0);
		// The player row sends a friend request instead, which the store records under the player.
		TestServer.await(() -> Store.of(server.store.friendRequests, player.uid).contains(me.uid));
	}
}
