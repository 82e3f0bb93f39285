/*
 * Covers registration and profile editing, the user's page with its place, score and tags, the QR
 * card and the user card, friend requests and friend removal, and sign-out, run under Robolectric
 * against a local test server. signedIn seeds a user in the server's store and signs it in, and
 * page starts a user's page and waits until its profile rows are filled. report sends scores
 * through the SDK and waits for the callback, and rankAndTags reads the page's place, score and
 * visible tags into one string. Assertions check both what the screens show and what the server's
 * store holds afterwards.
 */
package com.obtavan.gamesdk.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.mi.QTMIViewManager;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.widget.pickimg.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;
import sdkserver.Store;
import sdkserver.TestServer;

/** Registration and profile, the user's page, its QR card and the user card, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

	private Activity game;
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestServer.start(game);
		// The game is registered before any test signs in.
		ObtaVan.registerGame(game, "10000", "portrait", false);
	}

	private int id(String name) {
		return ResourceUtil.getId(game, name);
	}

	private void click(Activity activity, String id) {
		activity.findViewById(id(id)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(id(id))).getText().toString();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A registered user the server knows, signed in through the sign-in dialog. */
	private Store.User signedIn(String phone, String nickname, String birthday) throws Exception {
		// The store's user is changed before signing in, so the profile the SDK fetches carries
		// these values; the face points at a file on the test server.
		Store.User user = server.store.userOf(phone);
		user.nickname = nickname;
		user.face = server.baseUrl() + "file/none.png";
		user.sex = "0";
		user.isreg = "1";
		// The birthday is stored as seconds since the epoch: the date is parsed at midnight in the
		// default time zone, and its milliseconds are divided by 1000.
		user.birthday = String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(birthday).getTime() / 1000);
		TestServer.signIn(game, phone);
		return user;
	}

	/** The user's page of uid, once the profile has come. */
	private QTUserInfoActivity page(String uid) {
		QTUserInfoActivity page = start(QTUserInfoActivity.class, new Intent(game, QTUserInfoActivity.class).putExtra("uid", uid));
		// Profile rows are added to the content plate once the profile reply comes, so a plate
		// with children means the page has loaded.
		TestServer.await(() -> ((ViewGroup) page.findViewById(id("qt_user_plate_content"))).getChildCount() > 0);
		return page;
	}

	/** Reports the scores in the rankings as the game does, until the server has answered. */
	private void report(String[] rids, String[] scores) {
		// A one-element array lets the callback lambda set the flag, because a lambda may only
		// capture effectively final locals.
		boolean[] answered = { false };
		ObtaVan.qt_updateScore(game, result -> answered[0] = true, rids, scores);
		TestServer.await(() -> answered[0]);
	}

	/** The page's place, score and tags, as shown: "place score|tag|tag...". */
	private String rankAndTags(QTUserInfoActivity page) {
		// Child 2 of the content plate is read as the rank row, with item 2 holding the place and
		// item 3 the score.
		View rank = ((ViewGroup) page.findViewById(id("qt_user_plate_content"))).getChildAt(2);
		String shown = ((TextView) rank.findViewById(id("qt_txt_item_2"))).getText() + " " + ((TextView) rank.findViewById(id("qt_txt_item_3"))).getText();
		// Tags 1 to 6 are read only while visible, stopping at the first hidden one and trimming
		// each; for example "第1名 分:88888|最高得分|最长坚持".
		for (int i = 1; i <= 6 && page.findViewById(id("qt_card_txt_tag" + i)).getVisibility() == View.VISIBLE; i++) {
			shown += "|" + text(page, "qt_card_txt_tag" + i).trim();
		}
		return shown;
	}

	/** Moves the birthday on by a month in the date dialog. */
	private void nextMonth(QTUserSettingActivity setting) {
		click(setting, "qt_txt_birth");
		Dialog dates = ShadowDialog.getLatestDialog();
		((ViewGroup) dates.findViewById(id("qt_date_month"))).getChildAt(0).performClick();
		dates.findViewById(id("qt_date_picker_action2")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewUserRegistersWithNicknameSexBirthdayAndAnUploadedFace() throws Exception {
		String phone = "13900000001";
		// An unknown phone signs in as an unregistered user, so the sign-in starts the
		// registration screen.
		TestServer.signIn(game, phone);
		Intent register = shadowOf(game).getNextStartedActivity();
		assertEquals(QTUserSettingActivity.class.getName(), register.getComponent().getClassName());
		QTUserSettingActivity setting = start(QTUserSettingActivity.class, register);

		click(setting, "qt_btn_submit");
		// Submitting before a face has been chosen is refused with a toast.
		TestServer.await(() -> "请选择头像".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) setting.findViewById(id("qt_edit_nickname"))).setText("跑酷王");
		click(setting, "qt_edit_sex");
		((ViewGroup) setting.selectPopupWindow.getContentView()).getChildAt(1).performClick();
		String defaultBirthday = text(setting, "qt_txt_birth");
		nextMonth(setting);
		String birthday = text(setting, "qt_txt_birth");
		assertNotEquals(defaultBirthday, birthday);

		// the gallery hands back a 64x48 picture; the crop screen makes it square
		click(setting, "qt_img_user_face");
		ShadowDialog.getLatestDialog().findViewById(id("qt_btn_pic1")).performClick();
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(game.getCacheDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked picture comes back as a file Uri, and the setting screen then starts the crop
		// screen for a result.
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent cropIntent = shadowOf(setting).getNextStartedActivityForResult().intent;
		CropImageActivity crop = start(CropImageActivity.class, cropIntent);
		crop.findViewById(id("qt_pickimg_save")).performClick();
		// The crop screen's result code and intent are handed back to the setting screen, which
		// then uploads the face and sets picUrl.
		shadowOf(setting).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		TestServer.await(() -> !setting.picUrl.isEmpty());

		click(setting, "qt_btn_submit");
		TestServer.await(setting::isFinishing);
		// A successful submit finishes the registration, starts the main window, and sets
		// QTMIViewManager.needShow.
		assertEquals(QTMainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(QTMIViewManager.needShow);
		LoginInfoModel info = ObtaVan.getLoginInfo(game);
		assertEquals("跑酷王", info.getUsername());
		assertEquals(setting.picUrl, info.getUserface());
		assertEquals("1", info.getIsreg());
		Store.User user = server.store.usersByPhone.get(phone);
		assertEquals("1", user.sex);
		assertEquals("1", user.isreg);
		// The stored seconds are multiplied back to milliseconds so the date can be compared with
		// the one shown.
		assertEquals(birthday, DateFormatUtils.getDateStr("yyyy-MM-dd", Long.parseLong(user.birthday) * 1000));
		// The store keys files by the part of the URL that follows the server's "file/" path.
		byte[] face = server.store.files.get(info.getUserface().substring((server.baseUrl() + "file/").length()));
		Bitmap uploaded = BitmapFactory.decodeByteArray(face, 0, face.length);
		// The 64x48 picture comes back 48x48, a square with the side of its shorter edge.
		assertEquals(48, uploaded.getWidth());
		assertEquals(48, uploaded.getHeight());
	}

	@Test
	public void aCameraPhotoGoesToTheCropScreen() throws Exception {
		signedIn("13900000007", "", "2000-01-01");
		// External storage is reported as mounted before the camera is chosen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		QTUserSettingActivity setting = start(QTUserSettingActivity.class, new Intent(game, QTUserSettingActivity.class));
		click(setting, "qt_img_user_face");
		ShadowDialog.getLatestDialog().findViewById(id("qt_btn_pic2")).performClick();
		Intent capture = shadowOf(setting).getNextStartedActivityForResult().intent;
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(setting).receiveResult(capture, Activity.RESULT_OK, null);
		// The capture intent's EXTRA_OUTPUT Uri is where the photo goes, and its path is passed to
		// the crop screen as the "path" extra.
		assertEquals(photo.getPath(), shadowOf(setting).getNextStartedActivityForResult().intent.getStringExtra("path"));
	}

	@Test
	public void editingTheProfileChangesTheUsersPage() throws Exception {
		Store.User me = signedIn("13900000002", "小明", "1990-02-25");
		QTUserInfoActivity page = page(me.uid);
		// The page shows the nickname followed by the uid in brackets, and the sign derived from
		// 1990-02-25 is 双鱼座.
		assertEquals("小明(" + me.uid + ")", text(page, "qt_txt_item_2"));
		assertEquals("双鱼座", text(page, "qt_user_txt_constellation"));

		QTUserSettingActivity setting = start(QTUserSettingActivity.class,
				new Intent(game, QTUserSettingActivity.class).putExtra("user", page.mUserModel));
		((EditText) setting.findViewById(id("qt_edit_nickname"))).setText("小明明");
		nextMonth(setting);
		click(setting, "qt_btn_submit");
		TestServer.await(setting::isFinishing);

		page = page(me.uid);
		assertEquals("小明明(" + me.uid + ")", text(page, "qt_txt_item_2"));
		// Moving the birthday one month to 1990-03-25 changes the sign shown to 白羊座 once the page
		// is opened again.
		assertEquals("白羊座", text(page, "qt_user_txt_constellation"));
		assertEquals("小明明", ObtaVan.getLoginInfo(game).getUsername());
	}

	/** The 31st moved on to a shorter month stays in that month, on its last day. */
	@Test
	public void aBirthdayOnThe31stMovedToFebruaryIsItsLastDay() throws Exception {
		Store.User me = signedIn("13900000008", "月末", "1990-01-31");
		QTUserSettingActivity setting = start(QTUserSettingActivity.class,
				new Intent(game, QTUserSettingActivity.class).putExtra("user", page(me.uid).mUserModel));
		nextMonth(setting);
		// January 31 moved one month ends on 1990-02-28, since 1990 is not a leap year.
		assertEquals("1990-02-28", text(setting, "qt_txt_birth"));
	}

	private static String decode(View view) throws Exception {
		// The image view's bitmap pixels are read as ARGB ints and binarized for the QR reader.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// PURE_BARCODE tells the reader the image holds only the code, with no surrounding scene
		// to search.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	@Test
	public void theQrCardAndTheUserCardDecodeToTheUsersUrl() throws Exception {
		Store.User me = signedIn("13900000003", "二维码", "2000-01-01");
		// The expected URL is built from the app id, the market code and the user's uid.
		String url = RequestConstant.getUserUrl(Config.getAPPID(game), ManifestUtil.getMarketCode(game), me.uid);
		QTUserInfoActivity page = page(me.uid);
		click(page, "qt_user_plate_mine_dcode");
		QTUserDcodeActivity card = start(QTUserDcodeActivity.class, shadowOf(page).getNextStartedActivity());
		assertEquals(url, decode(card.findViewById(id("qt_user_img_ecode"))));
		// popUserCard is called directly with the page's model, and the dialog's image must decode
		// to the same URL.
		page.popUserCard(page.mUserModel);
		assertEquals(url, decode(ShadowDialog.getLatestDialog().findViewById(id("qt_card_img_dcode"))));
	}

	@Test
	public void usersPagesShowPlaceScoreAndTagsAndAStrangerIsAskedAndAFriendRemoved() throws Exception {
		Store.User other = signedIn("13900000005", "他", "2000-01-01");
		// The other user scores 120 in ranking 1 and 77777 in ranking 2.
		report(new String[] { "1", "2" }, new String[] { "120", "77777" });
		// The first user signs out before the second signs in.
		ObtaVan.qt_logout(game, null);
		Store.User me = signedIn("13900000004", "我", "2000-01-01");
		// 88888 beats 77777 in ranking 2, so this user is placed first and the other second; each
		// page's tags follow the rankings that user played.
		report(new String[] { "2", "4" }, new String[] { "88888", "31.5" });
		// the place and score in ranking 2, the rankings played; one's own page also the invite code
		QTUserInfoActivity mine = page(me.uid);
		assertEquals("第1名 分:88888|最高得分|最长坚持", rankAndTags(mine));
		// Child 4 on one's own page shows the invite code "QT" followed by the uid.
		View code = ((ViewGroup) mine.findViewById(id("qt_user_plate_content"))).getChildAt(4);
		assertEquals("QT" + me.uid, ((TextView) code.findViewById(id("qt_txt_item_2"))).getText().toString());
		QTUserInfoActivity page = page(other.uid);
		assertEquals("第2名 分:77777|最远距离|最高得分", rankAndTags(page));
		assertEquals("陌生人", text(page, "qt_user_txt_relation"));
		// On a stranger's page the third action sends a friend request, which the store records
		// under the other user.
		click(page, "qt_user_img_action3");
		TestServer.await(() -> Store.of(server.store.friendRequests, other.uid).contains(me.uid));

		// The friendship is made directly in the store, so the page opened next shows the two
		// users as friends.
		server.store.befriend(me.uid, other.uid);
		QTUserInfoActivity friendPage = page(other.uid);
		assertEquals("已是好友", text(friendPage, "qt_user_txt_relation"));
		click(friendPage, "qt_main_topbar_right_plate");
		// The top bar's right plate asks for confirmation, and the dialog's second action removes
		// the friend on both sides and finishes the page.
		ShadowDialog.getLatestDialog().findViewById(id("qt_date_picker_action2")).performClick();
		TestServer.await(friendPage::isFinishing);
		assertFalse(Store.of(server.store.friends, me.uid).contains(other.uid));
		assertFalse(Store.of(server.store.friends, other.uid).contains(me.uid));
	}

	@Test
	public void ownPageBackFromTheSettingsShowsOnlyTheTagsLeft() throws Exception {
		Store.User me = signedIn("13900000008", "阿标", "2000-01-01");
		report(new String[] { "2", "4" }, new String[] { "100", "5" });
		ActivityController<QTUserInfoActivity> controller = Robolectric.buildActivity(QTUserInfoActivity.class,
				new Intent(game, QTUserInfoActivity.class).putExtra("uid", me.uid)).setup();
		QTUserInfoActivity mine = controller.get();
		TestServer.await(() -> ((ViewGroup) mine.findViewById(id("qt_user_plate_content"))).getChildCount() > 0);
		// Scores in rankings 2 and 4 give two tags.
		assertTrue(rankAndTags(mine).endsWith(" 分:100|最高得分|最长坚持"));
		// Removing this user's score from ranking 4 in the store leaves only ranking 2 played.
		server.store.scores.get("4").remove(me.uid);
		// the top bar's settings button asks for the update; the page resumes when they close
		mine.updateSomeFlag = true;
		controller.pause().resume();
		TestServer.await(() -> rankAndTags(mine).endsWith(" 分:100|最高得分"));
	}

	@Test
	public void signingOutFromTheRegistrationLeavesNobodySignedIn() throws Exception {
		signedIn("13900000006", "", "2000-01-01");
		QTUserSettingActivity setting = start(QTUserSettingActivity.class, new Intent(game, QTUserSettingActivity.class));
		// The top bar's right plate on the setting screen signs out and finishes the screen at
		// once, clearing the token.
		click(setting, "qt_main_topbar_right_plate");
		assertTrue(setting.isFinishing());
		assertFalse(ObtaVan.isLogined());
		assertEquals("", Config.TOKEN);
		TestServer.await(() -> "已退出登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
