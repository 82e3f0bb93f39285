/*
 * Drives the questions tab of the SDK's main window under Robolectric, against a local test server
 * started for each test, and checks what the lists, screens, toasts and the server's store show.
 * The helpers build on one another: openTab creates the window on its questions tab and waits for
 * the categories, category taps a category row and waits for its list, and open taps the list's
 * top row and waits for the answers. ask and action2 drive full screens that send text and then
 * finish. Every controller built is kept in `built` and destroyed after each test. Server replies
 * come asynchronously, so checks wait through TestServer.await, and each click idles the main
 * looper before the next step.
 */
package com.obtavan.gamesdk.activity.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTMyQusListActivity;
import com.obtavan.gamesdk.activity.QTReportActivity;
import com.obtavan.gamesdk.framework.BaseListActivity;
import com.obtavan.gamesdk.model.AnswerListModel;
import com.obtavan.gamesdk.model.CommentListModel;
import com.obtavan.gamesdk.model.QuestionListModel;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;
import sdkserver.Store;
import sdkserver.TestServer;

/** The questions tab, its lists, a question with its answers, an answer with its comments, asking and answering. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

	/**
	 * Two phone numbers; setUp signs both in once so that each is a user the server knows.
	 */
	private static final String ASKER = "13911000001", ANSWERER = "13911000002";

	private Activity game;
	private SdkServer server;
	private ActivityController<QTMainActivity> window;
	/**
	 * Every controller built by this class, including the window, so that tearDown can destroy
	 * them all.
	 */
	private final List<ActivityController<?>> built = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// A plain activity stands in as the host game; its context starts the server and registers
		// the game before any sign-in.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestServer.start(game);
		ObtaVan.registerGame(game, "10000", "portrait", false);
		// The order matters: ANSWERER signs in first and ASKER last, so the asker is the user
		// signed in when each test starts.
		signIn(ANSWERER);
		signIn(ASKER);
	}

	@After
	public void tearDown() {
		built.forEach(ActivityController::destroy);
	}

	/** A registered user the server knows; whoever is in signs out, and the user signs in through the sign-in dialog. */
	private void signIn(String phone) {
		Store.User user = server.store.userOf(phone);
		// The nickname takes the last two digits, so for 13911000001 substring(9) is "01", giving
		// "玩家01"; both fields are set before the sign-in so the session carries them.
		user.nickname = "玩家" + phone.substring(9);
		user.isreg = "1";
		// Signs out whoever is in first, so switching users in the middle of a test starts from no
		// session.
		ObtaVan.qt_logout(game, null);
		TestServer.signIn(game, phone);
	}

	private int id(String name) {
		return ResourceUtil.getId(game, name);
	}

	private String string(String name) {
		return game.getString(ResourceUtil.getStringId(game, name));
	}

	private void click(View view) {
		view.performClick();
		// Running the posted work here means a caller's next check sees whatever the click caused.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> T build(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		built.add(controller);
		return controller.get();
	}

	/** The full screen the program started last, started as the host would. */
	private <T extends Activity> T started(Class<T> type) {
		// getNextStartedActivity consumes the intent, so each call sees the next screen started;
		// building with that same intent hands its extras to the screen exactly as the program
		// passed them.
		Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return build(type, intent);
	}

	/** The SNS window on the questions tab, once its categories have come. */
	private QTQusPageActivity openTab() {
		// setup creates, starts and resumes the window; the "tab" extra selects which tab opens.
		window = Robolectric.buildActivity(QTMainActivity.class, new Intent(game, QTMainActivity.class).putExtra("tab", "tab2")).setup();
		built.add(window);
		// The tab's page is the local activity manager's current activity; page() reads it afresh
		// each time because taps replace it.
		QTQusPageActivity tab = (QTQusPageActivity) page();
		// The categories come from the server, and waiting until the plate has children lets
		// category() find a row by its tag.
		TestServer.await(() -> ((ViewGroup) tab.findViewById(id("qt_categories_plate"))).getChildCount() > 0);
		return tab;
	}

	private Activity page() {
		// Always the page the window shows now, which changes as category rows, list rows and back
		// buttons are tapped.
		return window.get().getLocalActivityManager().getCurrentActivity();
	}

	/** Comes back to the window from a full screen: its page resumes. */
	private void back() {
		// Pausing and resuming the window runs the current page's resume, and the tests rely on
		// that to see their lists refreshed.
		window.pause().resume();
	}

	/** The tab's category row opens that category's list, once it has come. */
	private QTQusListActivity category(String catid) {
		// Category rows are found by tag, and the tag is the category id string.
		click(page().findViewById(id("qt_categories_plate")).findViewWithTag(catid));
		QTQusListActivity list = (QTQusListActivity) page();
		// Waits for either a first row or the visible empty view, so an empty category does not
		// hang the wait.
		TestServer.await(() -> list.mObjects.size() > 0 || list.findViewById(id("qt_empty_view")).getVisibility() == View.VISIBLE);
		return list;
	}

	/** The body of the list's first question, "" while it has none. */
	private static String first(BaseListActivity list) {
		// mObjects holds the list's models, and the first one is read as a question.
		return list.mObjects.isEmpty() ? "" : ((QuestionListModel) list.mObjects.get(0)).getBody();
	}

	private ListView listView(Activity page) {
		return ((PullToRefreshListView) page.findViewById(id("qt_pull_refresh_list"))).getRefreshableView();
	}

	/** Taps the list's row, as a finger would. */
	private void tapRow(Activity page, int row) {
		ListView list = listView(page);
		// ListView positions count header views, so the header count is added to reach the data
		// row; row is also passed as the item id.
		list.performItemClick(null, list.getHeaderViewsCount() + row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes the text in a full screen's editor and sends it from its top bar. */
	private void send(Activity screen, String editor, String text) {
		((EditText) screen.findViewById(id(editor))).setText(text);
		// On these full screens the top bar's right plate is the send button.
		click(screen.findViewById(id("qt_main_topbar_right_plate")));
	}

	/** Sends the text from the full screen that the question's second action opens, and comes back. */
	private <T extends Activity> T action2(QTQusAnsListActivity question, Class<T> type, String editor, String text) {
		// The question page's second action opens a screen that depends on who is signed in: the
		// answer screen for another user, the add-to-question screen for the asker.
		click(question.findViewById(id("qt_plate_ask_action2")));
		T screen = started(type);
		send(screen, editor, text);
		// The screen finishes only after a send succeeds, so the server already holds the text
		// before back() resumes the page.
		TestServer.await(screen::isFinishing);
		back();
		return screen;
	}

	/** Asks in the category through the ask screen that a category list opens. */
	private void ask(String catid, String text) {
		// Built directly with the category id, without going through a category list; it sends as
		// whoever is signed in.
		QTQusAskActivity ask = build(QTQusAskActivity.class, new Intent(game, QTQusAskActivity.class).putExtra("catid", catid));
		send(ask, "qt_edit_q_ask_content", text);
		TestServer.await(ask::isFinishing);
	}

	/** The question at the top of the list, opened from it, once its answers have come. */
	private QTQusAnsListActivity open(QTQusListActivity list) {
		tapRow(list, 0);
		QTQusAnsListActivity answers = (QTQusAnsListActivity) page();
		// Waits for both the question model and at least one answer, which is why open is used
		// only after an answer exists.
		TestServer.await(() -> answers.mQuestionsModel != null && answers.mObjects.size() > 0);
		return answers;
	}

	/** The asker asks in the category; the answerer opens the question from the category's list. */
	private QTQusAnsListActivity askedAndOpened(String catid, String text) {
		ask(catid, text);
		// ask runs as ASKER, then ANSWERER signs in and opens a fresh window to find the question
		// in the category.
		signIn(ANSWERER);
		openTab();
		return open(category(catid));
	}

	/** Answers the question from its page, and sees the answer listed. */
	private AnswerListModel answer(QTQusAnsListActivity question, String text) {
		action2(question, QTQusAnsActivity.class, "qt_edit_q_ans_content", text);
		// The new answer is expected at index 0; the wait lasts until the resumed page has listed
		// it.
		TestServer.await(() -> text.equals(((AnswerListModel) question.mObjects.get(0)).getBody()));
		return (AnswerListModel) question.mObjects.get(0);
	}

	private String topbarText() {
		return ((TextView) window.get().findViewById(id("qt_main_topbar_txt_fun"))).getText().toString();
	}

	@Test
	public void aQuestionAskedInACategoryTopsItsListAndMyQuestions() {
		openTab();
		QTQusListActivity list = category("3");
		click(window.get().findViewById(id("qt_main_topbar_right_plate")));
		QTQusAskActivity ask = started(QTQusAskActivity.class);
		send(ask, "qt_edit_q_ask_content", "第三关的弹簧怎么跳？");
		TestServer.await(ask::isFinishing);
		back();
		TestServer.await(() -> "第三关的弹簧怎么跳？".equals(first(list)));

		// The window's back button leaves the list for the tab, so category("6") can find its row.
		click(window.get().findViewById(id("qt_main_topbar_img_back")));
		assertEquals("第三关的弹簧怎么跳？", first(category("6")));
	}

	@Test
	public void askingFromTheTabWantsTextAndAnAskableCategory() {
		QTQusPageActivity tab = openTab();
		click(tab.findViewById(id("qt_img_user_doask")));
		QTQusAskActivity ask = started(QTQusAskActivity.class);
		// A single space counts as empty and is refused with a toast, and text without a chosen
		// category is refused with another.
		send(ask, "qt_edit_q_ask_content", " ");
		TestServer.await(() -> string("qt_string_ask_content_empty").equals(ShadowToast.getTextOfLatestToast()));
		send(ask, "qt_edit_q_ask_content", "金币有什么用？");
		TestServer.await(() -> string("qt_string_tip_ask_select_c").equals(ShadowToast.getTextOfLatestToast()));
		ViewGroup categories = (ViewGroup) ask.findViewById(id("qt_ask_categories_plate"));
		// The ask screen opened from the tab shows four category rows; choosing the row tagged "5"
		// makes the send succeed.
		assertEquals(4, categories.getChildCount());
		click(categories.findViewWithTag("5"));
		click(ask.findViewById(id("qt_main_topbar_right_plate")));
		TestServer.await(ask::isFinishing);
		assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherUserAnswersAndTheAskerAddsToItAndPicksTheBestAnswer() throws Exception {
		// The question is asked as ASKER and answered as ANSWERER.
		answer(askedAndOpened("2", "怎么连跳？"), "落地前再点一下");

		signIn(ASKER);
		// After ASKER signs in again, the window's back button returns to the category list, whose
		// top question is reopened as the asker.
		click(window.get().findViewById(id("qt_main_topbar_img_back")));
		QTQusAnsListActivity mine = open((QTQusListActivity) page());
		QTQusAsk2Activity add = action2(mine, QTQusAsk2Activity.class, "qt_edit_q_ask_content", "在第二关");
		// The add-to-question screen shows the question's title, and the added text then appears
		// on the question page.
		assertEquals("怎么连跳？", ((TextView) add.findViewById(id("qt_txt_q_title"))).getText().toString());
		TestServer.await(() -> "在第二关".equals(((TextView) mine.findViewById(id("qt_txt_ask_content"))).getText().toString()));

		// For the asker the top bar offers to solve the question; tapping it and then answer row 0
		// picks that answer, changes the top bar text and sets solved to "1".
		assertEquals(string("qt_string_solve_question"), topbarText());
		click(window.get().findViewById(id("qt_main_topbar_right_plate")));
		tapRow(mine, 0);
		TestServer.await(() -> string("qt_string_solve_question_ok").equals(topbarText()));
		assertEquals("1", mine.mQuestionsModel.getSolved());
	}

	@Test
	public void aTapOnTheQuestionBeforeItHasComeIsLeftAndTheQuestionStillComes() {
		ask("5", "能跳过Boss吗？");
		QTMyQusListActivity mine = build(QTMyQusListActivity.class, new Intent(game, QTMyQusListActivity.class).putExtra("uid", server.store.userOf(ASKER).uid));
		TestServer.await(() -> "能跳过Boss吗？".equals(first(mine)));
		openTab();
		// The question page is only created, not started, so its question has not come when the
		// plate is clicked; start and resume then load it and the title must still show.
		ActivityController<QTQusAnsListActivity> page = Robolectric.buildActivity(QTQusAnsListActivity.class,
				new Intent(game, QTQusAnsListActivity.class).putExtra("qid", ((QuestionListModel) mine.mObjects.get(0)).getId())).create();
		built.add(page);
		click(page.get().findViewById(id("qt_plate_ask_simple")));
		page.start().resume();
		TestServer.await(() -> "能跳过Boss吗？".equals(((TextView) page.get().findViewById(id("qt_txt_ask_title"))).getText().toString()));
	}

	@Test
	public void aCommentOnAnAnswerShowsInItsDetailAndAnEmptyOneIsRefused() throws Exception {
		QTQusAnsListActivity answers = askedAndOpened("4", "闪退怎么办？");
		String aid = answer(answers, "重启一下").getId();
		// Tapping an answer row opens the answer's detail screen as a full screen.
		tapRow(answers, 0);
		QTQusAnsDetailActivity detail = started(QTQusAnsDetailActivity.class);
		Button send = (Button) detail.findViewById(id("qt_btn_input_send"));
		// With an empty input the send button is refused with a toast, and no comment is added.
		click(send);
		TestServer.await(() -> string("qt_string_content_empty").equals(ShadowToast.getTextOfLatestToast()));
		((EditText) detail.findViewById(id("qt_edit_input_content"))).setText("好用，谢谢");
		click(send);
		// After the comment is sent the detail lists it as its only item.
		TestServer.await(() -> detail.mObjects.size() == 1);
		assertEquals("好用，谢谢", ((CommentListModel) detail.mObjects.get(0)).getBody());

		// The praise plate raises the praise count shown to "1".
		click(detail.findViewById(id("qt_q_ans_plate_praise")));
		TestServer.await(() -> "1".equals(((TextView) detail.findViewById(id("qt_q_ans_txt_praisenum"))).getText().toString()));
		click(detail.findViewById(id("qt_edit_q_ans_report")));
		Intent report = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(QTReportActivity.class.getName(), report.getComponent().getClassName());
		// The report screen is started with targetid "2" and the answer's id as targetvalue.
		assertEquals("2", report.getStringExtra("targetid"));
		assertEquals(aid, report.getStringExtra("targetvalue"));
	}

	@Test
	public void aFavouriteShowsInTheFavouritesList() throws Exception {
		QTQusAnsListActivity answers = askedAndOpened("2", "有没有隐藏关卡？");
		// The top bar's function image marks the open question as a favourite, and the question
		// model's isfavorite becomes "1".
		click(window.get().findViewById(id("qt_main_topbar_img_fun")));
		TestServer.await(() -> "1".equals(answers.mQuestionsModel.getIsfavorite()));

		// Two back taps go from the question through its list to the tab.
		click(window.get().findViewById(id("qt_main_topbar_img_back")));
		click(window.get().findViewById(id("qt_main_topbar_img_back")));
		QTQusListActivity mine = category("6");
		((CompoundButton) window.get().findViewById(id("qt_main_topbar_switch_fun"))).setChecked(true);
		TestServer.await(() -> "有没有隐藏关卡？".equals(first(mine)));
	}

	@Test
	public void myQuestionsInviteTheCardsUserToAnswer() throws Exception {
		Store.User friend = server.store.userOf(ANSWERER);
		// ASKER asks, and the my-questions list is built for the answerer's uid, so its row
		// invites that user.
		ask("3", "最高分是多少？");
		QTMyQusListActivity mine = build(QTMyQusListActivity.class, new Intent(game, QTMyQusListActivity.class).putExtra("uid", friend.uid));
		TestServer.await(() -> "最高分是多少？".equals(first(mine)));
		String qid = ((QuestionListModel) mine.mObjects.get(0)).getId();
		ListView list = listView(mine);
		// The first data row, past the headers, is built straight from the adapter, so its button
		// can be clicked without laying out the list.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		click(row.findViewById(id("qt_item_btn_func")));
		TestServer.await(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The server records, for the question's id, a set holding only the invited user's uid.
		assertEquals(Set.of(friend.uid), server.questions.invites.get(qid));
	}
}
