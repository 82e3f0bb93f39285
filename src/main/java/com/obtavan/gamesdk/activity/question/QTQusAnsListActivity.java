/*
 * Shows one question with its answers in a pull-to-refresh list, and lets the user praise answers,
 * favorite or report the question, invite friends, answer or re-ask, and pick a best answer.
 * onCreate reads the question id and title, then getListData posts the id and page number; the
 * reply fills mQuestionsModel and mEntries and sends a refresh message, after which onRefresh
 * fills the question panel and getItemView binds each answer row. Network callbacks never touch
 * views directly: they post message codes that onHandleMessage applies on the UI side. setUpdate
 * records what changed before another screen opens, and onUpdateSomeData reloads either the whole
 * page or the one answer. toggleList slides the answer panel to show or hide the question details,
 * and the final position is set when MSG_ANIMATION_END arrives.
 */
package com.obtavan.gamesdk.activity.question;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTFindFriendListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTReportActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.AnswerListModel;
import com.obtavan.gamesdk.model.QuestionsModel;
import com.obtavan.gamesdk.model.ShowImgModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.ShakeAnimationUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.Map;

/**
 * 问题回答列表页
 */
public class QTQusAnsListActivity extends BasePullToRefreshActivity implements View.OnClickListener {

	/**
	 * Private message codes, each handled by a case in onHandleMessage; the network callbacks and
	 * the animation listener post them through sendMessage.
	 */
	private final int MSG_ANIMATION_END = 2000;
	private final int MSG_SOLVE_SUCCESS = 2001;
	private final int MSG_ANS_PRAISE_SUCCESS = 2002;
	private final int MSG_FAVORITE_SUCCESS = 2003;
	private final int MSG_UPDATE_ITEM_SUCCESS = 2004;
	private String title = "";
	/**
	 * Question id from the launching intent; it is sent with list, favorite, solve, report and
	 * invite requests.
	 */
	String qid = "";// 当前问题id
	/**
	 * True while qt_plate_asklist sits shifted down to reveal the description; onResume and
	 * toggleList recompute it from view positions.
	 */
	private boolean isExpend = false;// 是否为展开状态
	/**
	 * Set in onRefresh by comparing the question's uid with the logged-in user id; it picks the
	 * action2 label, the topbar button and what tapping the placeholder row does.
	 */
	private boolean isAuthor = false;// 是否为自己
	private LinearLayout qt_plate_ask_simple;// 简述区
	private ImageView qt_img_ask_face;
	private TextView qt_txt_ask_title;
	private LinearLayout qt_plate_ask_expend;// 扩展区
	private ImageView qt_img_ask_expend;
	private TextView qt_txt_ask_content;
	private ImageView qt_img_q_ask_pic;
	private TextView qt_txt_q_ask_report;// 举报
	private LinearLayout qt_plate_asklist;
	private LinearLayout qt_plate_ask_action;// 行为区
	private RelativeLayout qt_plate_ask_action1;
	private RelativeLayout qt_plate_ask_action2;
	private TextView qt_txt_ask_action1;
	private TextView qt_txt_ask_action2;
	/**
	 * qt_plate_asklist is laid over this area, so comparing their tops shows whether the panel is
	 * expanded.
	 */
	private RelativeLayout qt_plate_ask_content;// 内容区,用于获取坐标
	private TextView qt_txt_ask_name;
	private TextView qt_txt_ask_id;
	private TextView qt_txt_ask_point;

	QuestionsModel mQuestionsModel;
	private View headerView;
	/**
	 * Best-answer selection mode: while true, every bound answer row shakes and tapping an answer
	 * submits it as the best one.
	 */
	boolean solving = false;// 是否可采纳
	/**
	 * Guards toggleList so a second tap cannot start a new slide before MSG_ANIMATION_END clears
	 * it.
	 */
	private boolean expending = false;// 是否展开中

	// 更新类型
	private final String UPDATE_TYPE_QUS = "0";// 问题
	private final String UPDATE_TYPE_ANS = "1";// 回答
	/**
	 * Set by setUpdate before another screen opens and read by onUpdateSomeData; any value other
	 * than UPDATE_TYPE_QUS, including the initial empty string, leads to a single-answer reload of
	 * updateId.
	 */
	private String updateType = "";
	private String updateId = "";
	/**
	 * Answer fetched by getUpdateData; it stays null when the reply cannot be parsed, and
	 * MSG_UPDATE_ITEM_SUCCESS then only redraws the list.
	 */
	AnswerListModel updateModel;

	/**
	 * Cached row subviews stored in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView qt_img_q_best;
		ImageView qt_img_q_answer_face;
		TextView qt_txt_q_numpraise;
		LinearLayout qt_plate_q_numpraise;
		TextView qt_txt_q_answer_name;
		TextView qt_txt_q_answer_content;
		ImageView qt_img_q_answer_pic;
		TextView qt_txt_q_answer_img_tip;
		LinearLayout qt_plate_q_answer_face;
		LinearLayout qt_plate_q_answer_content;
		TextView qt_txt_q_answer_empty;
	}

	@Override
	protected void addListHeaderAndFooter() {
		// The question panel becomes a list header only in landscape; in portrait init reads it
		// from rootView instead. The null check stops the header from being added twice if this
		// runs again.
		if ("landscape".equals(ObtaVan.QTScreenOrientation) && headerView == null) {
			try {
				headerView = mLayoutInflater.inflate(getLayoutId("qtqusanslist_header"), null, false);
				getListView().addHeaderView(headerView, null, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected boolean isSameObj(Object obj1, Object obj2) {
		// Entries match by answer id, so a reloaded copy of an answer counts as the same entry.
		AnswerListModel model1 = (AnswerListModel) obj1;
		AnswerListModel model2 = (AnswerListModel) obj2;
		return model1.getId().equals(model2.getId());
	}

	@Override
	protected void initObjects() {
		super.initObjects();
		// When the first entry is the empty-id placeholder that getListData inserts for "no
		// answers", the whole list is cleared, so the placeholder does not remain alongside real
		// answers.
		if (mObjects != null && mObjects.size() > 0) {
			AnswerListModel model = (AnswerListModel) mObjects.get(0);
			if (StringUtils.isNull(model.getId())) {
				mObjects.clear();
			}
		}
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_answers"), null, false);
			viewHolder = new ViewHolder();
			viewHolder.qt_img_q_answer_face = (ImageView) convertView.findViewById(getId("qt_img_q_answer_face"));
			viewHolder.qt_img_q_best = (ImageView) convertView.findViewById(getId("qt_img_q_best"));
			viewHolder.qt_txt_q_numpraise = (TextView) convertView.findViewById(getId("qt_txt_q_numpraise"));
			viewHolder.qt_plate_q_numpraise = (LinearLayout) convertView.findViewById(getId("qt_plate_q_numpraise"));
			viewHolder.qt_txt_q_answer_name = (TextView) convertView.findViewById(getId("qt_txt_q_answer_name"));
			viewHolder.qt_txt_q_answer_content = (TextView) convertView.findViewById(getId("qt_txt_q_answer_content"));
			viewHolder.qt_img_q_answer_pic = (ImageView) convertView.findViewById(getId("qt_img_q_answer_pic"));
			viewHolder.qt_txt_q_answer_img_tip = (TextView) convertView.findViewById(getId("qt_txt_q_answer_img_tip"));
			viewHolder.qt_plate_q_answer_face = (LinearLayout) convertView.findViewById(getId("qt_plate_q_answer_face"));
			viewHolder.qt_plate_q_answer_content = (LinearLayout) convertView
					.findViewById(getId("qt_plate_q_answer_content"));
			viewHolder.qt_txt_q_answer_empty = (TextView) convertView.findViewById(getId("qt_txt_q_answer_empty"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The bounds check guards against a position beyond the current list.
		if (mObjects != null && position < mObjects.size()) {
			final AnswerListModel model = (AnswerListModel) mObjects.get(position);
			// 最佳答案
			if (mQuestionsModel != null && model.getId().equals(mQuestionsModel.getBestid())) {
				viewHolder.qt_img_q_best.setVisibility(View.VISIBLE);// 最佳答案
			} else {
				viewHolder.qt_img_q_best.setVisibility(View.GONE);// 最佳答案
			}
			// An empty id marks the placeholder row, which hides the face and content areas and
			// shows only the empty-state text.
			if (StringUtils.isNull(model.getId())) {
				viewHolder.qt_plate_q_answer_face.setVisibility(View.GONE);
				viewHolder.qt_plate_q_answer_content.setVisibility(View.GONE);
				viewHolder.qt_txt_q_answer_empty.setVisibility(View.VISIBLE);
			} else {
				viewHolder.qt_plate_q_answer_face.setVisibility(View.VISIBLE);
				viewHolder.qt_plate_q_answer_content.setVisibility(View.VISIBLE);
				viewHolder.qt_txt_q_answer_empty.setVisibility(View.GONE);
				// 头像
				ImageLoader.getInstance().displayImage(model.getFace_url(), viewHolder.qt_img_q_answer_face,
						circularOptions);
				// The uid tag is what the shared mFaceClick listener reads to know whose face was
				// tapped.
				viewHolder.qt_img_q_answer_face.setTag(model.getUid());
				viewHolder.qt_img_q_answer_face.setOnClickListener(mFaceClick);

				viewHolder.qt_txt_q_numpraise.setText(model.getNumpraise());
				// The answer id travels in the tag, so the listener created here passes the right
				// id to doPraise even after the row is recycled for another answer.
				viewHolder.qt_plate_q_numpraise.setTag(model.getId());
				viewHolder.qt_plate_q_numpraise.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String aid = (String) v.getTag();
						doPraise(aid);
					}
				});
				viewHolder.qt_txt_q_answer_name.setText(model.getNickname());
				if (!StringUtils.isNull(model.getBody())) {
					viewHolder.qt_txt_q_answer_content.setVisibility(View.VISIBLE);
					viewHolder.qt_txt_q_answer_content.setText(model.getBody());
				} else {
					viewHolder.qt_txt_q_answer_content.setVisibility(View.GONE);
				}
				// 有图片
				if (!StringUtils.isNull(model.getPic1_url())) {
					viewHolder.qt_txt_q_answer_img_tip.setVisibility(View.VISIBLE);
				} else {
					viewHolder.qt_txt_q_answer_img_tip.setVisibility(View.GONE);
				}
				// The shake flag is set on every bind, so leaving solving mode and refreshing the
				// list stops rows that were shaking.
				if (solving) {
					ShakeAnimationUtil.setShakeFlag(true);
					ShakeAnimationUtil.shakeAnimation(convertView);
				} else {
					ShakeAnimationUtil.setShakeFlag(false);
				}
			}
		}
		return convertView;
	}

	public void onCreate(Bundle savedInstanceState) {
		if ("landscape".equals(ObtaVan.QTScreenOrientation)) {
			// Set before super.onCreate, so the setting is in place while the base class builds
			// the page.
			setNeedEmptyView(false);
		}
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			qid = intent.getStringExtra("qid");
			title = intent.getStringExtra("title");
		}
		// initPage runs after qid is read, because loading data uses qid.
		initPage();
	}

	public void onResume() {
		super.onResume();
		if (qt_plate_ask_content != null) {
			// The manual layout done in MSG_ANIMATION_END can be lost when the screen is shown
			// again, so the expanded state is read from the views and the expanded offset is
			// applied again.
			isExpend = (qt_plate_ask_content.getTop() != qt_plate_asklist.getTop());
			if (isExpend) {
				sendMessage(MSG_ANIMATION_END);
			}
		}
	}

	/**
	 * 顶部初始化
	 */
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count header rows, so the header count is subtracted to index mObjects;
		// in landscape the header is the question panel.
		int headercount = getListView().getHeaderViewsCount();
		if (mObjects != null && (position - headercount) < mObjects.size()) {
			AnswerListModel model = (AnswerListModel) mObjects.get(position - headercount);
			String aid = model.getId();
			// Tapping the placeholder opens the answer screen for anyone except the question's
			// author, and in both cases marks the question for a full reload on return.
			if (StringUtils.isNull(aid)) {
				if (mQuestionsModel != null) {
					if (!isAuthor) {
						String qid = mQuestionsModel.getId();
						Intent intent = new Intent(this, QTQusAnsActivity.class);
						intent.putExtra("qid", qid);
						intent.putExtra("title", mQuestionsModel.getBody());
						QTMainActivity.getInstance().startFullIntent(intent);
					}
					setUpdate(qid, UPDATE_TYPE_QUS);
				}
			} else {
				// In solving mode the tap ends the mode, refreshes the rows so the shaking stops,
				// then submits this answer as the best one.
				if (solving) {
					solving = false;
					sendMessage(REFRESH_LIST);
					doSolve(qid, aid);
				} else {
					// 详细回答
					setUpdate(model.getId(), UPDATE_TYPE_ANS);
					Intent intent = new Intent(this, QTQusAnsDetailActivity.class);
					intent.putExtra("title", mQuestionsModel.getBody());
					intent.putExtra("answer", model);
					QTMainActivity.getInstance().startFullIntent(intent);
				}
			}
		}
	}

	protected void init() {
		super.init();
		if ("landscape".equals(ObtaVan.QTScreenOrientation)) {
			initView(headerView);
		} else {
			initView(rootView);
		}
		// Pages grow both ways: pulling down requests upPage - 1 and pulling up requests curPage +
		// 1. For example, an upPage of 1 asks for page 0, which getListData reports as
		// REFRESH_DOWN_SUCCESS.
		getPullToRefreshListView().setMode(Mode.BOTH);
		getPullToRefreshListView().setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				upPage = upPage - 1;
				getListData(upPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				curPage = curPage + 1;
				getListData(curPage);
			}
		});
	}

	/**
	 * 初始化
	 */
	protected void initView(View view) {
		// view is headerView in landscape and rootView otherwise, and each listener is attached
		// only where that layout has the view.
		if (view != null) {
			qt_plate_ask_simple = (LinearLayout) view.findViewById(getId("qt_plate_ask_simple"));
			qt_img_ask_face = (ImageView) view.findViewById(getId("qt_img_ask_face"));
			qt_txt_ask_title = (TextView) view.findViewById(getId("qt_txt_ask_title"));
			qt_plate_ask_expend = (LinearLayout) view.findViewById(getId("qt_plate_ask_expend"));
			qt_img_ask_expend = (ImageView) view.findViewById(getId("qt_img_ask_expend"));
			qt_txt_ask_content = (TextView) view.findViewById(getId("qt_txt_ask_content"));
			qt_img_q_ask_pic = (ImageView) view.findViewById(getId("qt_img_q_ask_pic"));
			qt_txt_q_ask_report = (TextView) view.findViewById(getId("qt_txt_q_ask_report"));
			qt_plate_asklist = (LinearLayout) view.findViewById(getId("qt_plate_asklist"));
			qt_plate_ask_action = (LinearLayout) view.findViewById(getId("qt_plate_ask_action"));
			qt_txt_ask_action1 = (TextView) view.findViewById(getId("qt_txt_ask_action1"));
			qt_plate_ask_action1 = (RelativeLayout) view.findViewById(getId("qt_plate_ask_action1"));
			qt_txt_ask_action2 = (TextView) view.findViewById(getId("qt_txt_ask_action2"));
			qt_plate_ask_action2 = (RelativeLayout) view.findViewById(getId("qt_plate_ask_action2"));
			qt_plate_ask_content = (RelativeLayout) view.findViewById(getId("qt_plate_ask_content"));
			qt_txt_ask_name = (TextView) view.findViewById(getId("qt_txt_ask_name"));
			qt_txt_ask_id = (TextView) view.findViewById(getId("qt_txt_ask_id"));
			qt_txt_ask_point = (TextView) view.findViewById(getId("qt_txt_ask_point"));
			if (qt_plate_ask_simple != null) {
				qt_plate_ask_simple.setOnClickListener(this);
			}
			if (qt_txt_q_ask_report != null) {
				qt_txt_q_ask_report.setOnClickListener(this);
			}
			if (qt_plate_ask_expend != null) {
				qt_plate_ask_expend.setOnClickListener(this);
			}
			if (qt_plate_ask_content != null) {
				qt_plate_ask_content.setOnClickListener(this);
			}
			if (qt_plate_ask_action1 != null) {
				qt_plate_ask_action1.setOnClickListener(this);
			}
			if (qt_plate_ask_action2 != null) {
				qt_plate_ask_action2.setOnClickListener(this);
			}
		}
	}

	/**
	 * 数据初始化
	 */
	public void onPrepareData() {
		getListData(1);
	}

	/**
	 * 数据初始化
	 */
	final void getListData(final int p) {
		// The progress indicator appears only while nothing is shown yet, so paging in more
		// answers does not block the screen.
		if (mObjects == null || mObjects.size() <= 0) {
			sendMessage(SHOW_PROGRESS);
		}
		String args = "qid=" + qid + "&p=" + p;
		doAsync(new Request(RequestConstant.getAnsListActionUrl(), "post", args) {
			protected void onSuccess(Map<String, String> map) {
				String data = map.get("data");
				if (!StringUtils.isNull(data)) {
					String question = JsonUtils.getValue(data, "question");
					if (!StringUtils.isNull(question)) {
						mQuestionsModel = (QuestionsModel) JsonUtils.bindData(question, QuestionsModel.class);
					}
					String answers = JsonUtils.getValue(data, "answers");
					// mEntries is cleared before each parse, and answers are bound only when the
					// question field is present; otherwise mEntries stays the cleared list.
					if (mEntries != null) {
						mEntries.clear();
					}
					if (!StringUtils.isNull(question)) {
						mEntries = (ArrayList) JsonUtils.bindDataList(answers, AnswerListModel.class);
					}
				}
				// A single empty-id placeholder is added when this page brought no answers and the
				// list is empty or already holds only the placeholder. Because getItemView renders
				// it as the empty-state row, at least one row is always shown.
				if ((mEntries == null || mEntries.size() <= 0)
						&& (mObjects == null || mObjects.size() <= 0 || StringUtils.isNull(((AnswerListModel) mObjects
								.get(0)).getId()))) {
					AnswerListModel empty = new AnswerListModel();
					empty.setId("");
					mEntries.add(empty);
				}
				// The page number picks how the base merges the rows: 1 rebuilds the list, 0 or
				// less is treated as a pull-down result, and above 1 as a pull-up result.
				if (p == 1) {
					sendMessage(REFRESH);
				} else if (p <= 0) {
					sendMessage(REFRESH_DOWN_SUCCESS);
				} else {
					sendMessage(REFRESH_UP_SUCCESS);
				}
				sendMessage(REMOVE_PROGRESS);
			}

			@Override
			protected void onFailure(Map map) {
				// Only a failed pull-up rolls the page back. For example, a failure on page 3
				// resets curPage to 2, so the next pull-up asks for page 3 again.
				if (p > 1) {
					// 加载更多失败,页码退回
					curPage = p - 1;
				}
				super.onFailure(map);
			}
		});
	}

	/**
	 * 点赞
	 */
	final void doPraise(final String aid) {
		// An empty answer id sends no request.
		if (!StringUtils.isNull(aid)) {
			sendMessage(SHOW_PROGRESS);
			String param = "aid=%s";
			final String args = String.format(param, aid);
			QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getAnsPraiseUrl(), args) {
				protected void onSuccess(Map<String, String> map) {
					sendMessage(REMOVE_PROGRESS);
					if (map != null && map.get("msg") != null) {
						ToastUtil.showToast(mContext, "" + map.get("msg"));
					} else {
						ToastUtil.showToast(mContext,
								ResourceUtil.getStringId(mContext, "qt_string_request_success"));
					}
					// On success the count is raised locally by MSG_ANS_PRAISE_SUCCESS instead of
					// reloading the list.
					sendMessage(MSG_ANS_PRAISE_SUCCESS, aid);
				}

				protected void onFailure(Map<String, String> map) {
					sendMessage(REMOVE_PROGRESS);
					if (map != null && map.get("msg") != null) {
						ToastUtil.showToast(mContext, "" + map.get("msg"));
					} else {
						ToastUtil.showToast(mContext,
								ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
					}
				}
			});
		}
	}

	/**
	 * 问题收藏
	 */
	final void doFavorite(String qid) {
		// The same request serves for adding and removing a favorite; MSG_FAVORITE_SUCCESS flips
		// the local flag afterwards.
		if (!StringUtils.isNull(qid)) {
			sendMessage(SHOW_PROGRESS);
			String param = "qid=%s";
			final String args = String.format(param, qid);
			QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getQTFavoriteUrl(), args) {
				protected void onSuccess(Map<String, String> map) {
					sendMessage(REMOVE_PROGRESS);
					if (map != null && map.get("msg") != null) {
						ToastUtil.showToast(mContext, "" + map.get("msg"));
					} else {
						ToastUtil.showToast(mContext,
								ResourceUtil.getStringId(mContext, "qt_string_request_success"));
					}
					sendMessage(MSG_FAVORITE_SUCCESS);
				}

				protected void onFailure(Map<String, String> map) {
					sendMessage(REMOVE_PROGRESS);
					if (map != null && map.get("msg") != null) {
						ToastUtil.showToast(mContext, "" + map.get("msg"));
					} else {
						ToastUtil.showToast(mContext,
								ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
					}
				}
			});
		}
	}

	/**
	 * 采纳
	 */
	private void doSolve(String qid, String aid) {
		// The question id and the chosen answer id are encrypted together with Config.RANDOM_KEY.
		// If encryption throws, the request is still sent, with an empty body.
		if (!StringUtils.isNull(qid)) {
			sendMessage(SHOW_PROGRESS);
			String param = "qid=%s&bestid=%s";
			String entrys = String.format(param, qid, aid);
			try {
				entrys = DESUtil.des3encrypt(entrys, Config.RANDOM_KEY);
			} catch (Exception e) {
				e.printStackTrace();
				entrys = "";
			}
			QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getQTSolveUrl(), entrys) {
				protected void onSuccess(Map<String, String> map) {
					sendMessage(REMOVE_PROGRESS);
					if (map != null && map.get("msg") != null) {
						ToastUtil.showToast(mContext, "" + map.get("msg"));
					} else {
						ToastUtil.showToast(mContext,
								ResourceUtil.getStringId(mContext, "qt_string_request_success"));
					}
					// Success reloads page 1 through onPrepareData, so the best-answer marker and
					// the topbar label match the server.
					sendMessage(MSG_SOLVE_SUCCESS);
				}

				protected void onFailure(Map<String, String> map) {
					sendMessage(REMOVE_PROGRESS);
					if (map != null && map.get("msg") != null) {
						ToastUtil.showToast(mContext, "" + map.get("msg"));
					} else {
						ToastUtil.showToast(mContext,
								ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
					}
				}
			});
		}
	}

	/**
	 * 设置需要更新内容
	 * 
	 * @param id
	 *            id
	 * @param type
	 *            更新类型
	 */
	private void setUpdate(String id, String type) {
		// Marks the page for a partial update and remembers which question or answer to reload
		// once onUpdateSomeData runs.
		setUpdateSome(true);
		updateType = type;
		updateId = id;
	}

	/**
	 * 更新回答
	 */
	private void getUpdateData(final String aid) {
		sendMessage(SHOW_PROGRESS);
		String args = "aid=" + aid;
		// Cleared first, so a missing or unparsable reply leaves it null, and
		// MSG_UPDATE_ITEM_SUCCESS then changes no row.
		updateModel = null;
		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getAnsDetailUrl(), args) {
			protected void onSuccess(Map<String, String> map) {
				String data = map.get("data");
				if (!StringUtils.isNull(data)) {
					String answer = JsonUtils.getValue(data, "answer");
					String user = JsonUtils.getValue(data, "user");
					// The face, nickname and uid come from the separate "user" object and are
					// copied onto the answer model, because rows read them from the answer. Both
					// objects must be present.
					if (!StringUtils.isNull(answer) && !StringUtils.isNull(user)) {
						updateModel = (AnswerListModel) JsonUtils.bindData(answer, AnswerListModel.class);
						if (updateModel != null) {
							updateModel.setFace_url(JsonUtils.getValue(user, "face"));
							updateModel.setNickname(JsonUtils.getValue(user, "nickname"));
							updateModel.setUid(JsonUtils.getValue(user, "id"));
						}
					}
				}
				sendMessage(REMOVE_PROGRESS);
				sendMessage(MSG_UPDATE_ITEM_SUCCESS);
			}

			protected void onFailure(Map<String, String> map) {
				sendMessage(REMOVE_PROGRESS);
				if (map != null && map.get("msg") != null) {
					ToastUtil.showToast(mContext, "" + map.get("msg"));
				} else {
					ToastUtil.showToast(mContext,
							ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
			}
		});
	}

	/**
	 * 设置更新
	 */
	public void onUpdateSomeData() {
		super.onUpdateSomeData();
		// A question change rebuilds the page from page 1; anything else fetches only the recorded
		// answer.
		if (UPDATE_TYPE_QUS.equals(updateType)) {
			initPage();
			getListData(1);
		} else {
			getUpdateData(updateId);
		}
	}

	/**
	 * 处理信息变更
	 */
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_ANIMATION_END:
			// When the slide ends, the translation is reset and the panel is placed with layout()
			// at its final spot. For example, a content area from 100 to 400 with an 80-pixel
			// action bar and a 20-pixel arrow gives getExpendDy() = 200, so the expanded panel
			// spans 300 to 600.
			int top = qt_plate_ask_content.getTop();
			int left = qt_plate_ask_content.getLeft();
			int right = qt_plate_ask_content.getRight();
			int bottom = qt_plate_ask_content.getBottom();
			ViewHelper.setTranslationY(qt_plate_asklist, 0);
			qt_plate_asklist.clearAnimation();
			if (isExpend) {
				qt_plate_asklist.layout(left, top + getExpendDy(), right, bottom + getExpendDy());
			} else {
				qt_plate_asklist.layout(left, top, right, bottom);
			}
			if (isExpend) {
				// Drawable level 1 shows the expanded arrow and level 0 the collapsed one.
				qt_img_ask_expend.getDrawable().setLevel(1);
			} else {
				qt_img_ask_expend.getDrawable().setLevel(0);
			}
			expending = false;
			break;
		case MSG_SOLVE_SUCCESS:
			onPrepareData();
			break;
		case MSG_ANS_PRAISE_SUCCESS:
			// 点赞成功
			if (msg.obj != null) {
				String aid = (String) msg.obj;
				if (!StringUtils.isNull(aid) && mObjects != null && mObjects.size() > 0) {
					// Only the first entry with the praised id is changed. Its count is parsed
					// with 0 as the default, so "12" becomes "13" and an unparsable value becomes
					// "1".
					for (int i = 0, size = mObjects.size(); i < size; i++) {
						AnswerListModel model = (AnswerListModel) mObjects.get(i);
						if (aid.equals(model.getId())) {
							String numpraise = model.getNumpraise();
							int num = StringUtils.str2Int(numpraise, 0);
							num = num + 1;
							model.setNumpraise(String.valueOf(num));
							sendMessage(REFRESH_LIST);
							break;
						}
					}
				}
			}
			break;
		case MSG_FAVORITE_SUCCESS:
			// 收藏成功
			if (mQuestionsModel != null) {
				String inCollect = mQuestionsModel.getIsfavorite();
				// "0" becomes "1"; any other value, null included, becomes "0". onRefresh then
				// redraws the topbar icon.
				if ("0".equals(inCollect)) {
					inCollect = "1";
				} else {
					inCollect = "0";
				}
				mQuestionsModel.setIsfavorite(inCollect);
				onRefresh();
			}
			break;
		case MSG_UPDATE_ITEM_SUCCESS:
			if (updateModel != null && mObjects != null && mObjects.size() > 0) {
				String id = updateModel.getId();
				for (int i = 0, size = mObjects.size(); i < size; i++) {
					AnswerListModel model = (AnswerListModel) mObjects.get(i);
					// Inserting at i pushes the old entry to i + 1, and removing by object then
					// drops it, so the updated answer keeps its place. The list is redrawn even
					// when no id matches.
					if (id.equals(model.getId())) {
						// 更新
						mObjects.add(i, updateModel);
						mObjects.remove(model);
						break;
					}
				}
			}
			sendMessage(REFRESH_LIST);
			break;
		}
	}

	/**
	 * 初始化数据回调
	 */
	protected void onRefresh() {
		super.onRefresh();
		if (mQuestionsModel != null) {
			// The topbar title shows the answer count unless the server reports "0", in which case
			// an empty-state title is used.
			if (!"0".equals(mQuestionsModel.getNumanswer())) {
				title = String.format(getString(getStringId("qt_string_ask_ansnum")), mQuestionsModel.getNumanswer());
				setTopbarTitle(title);
			} else {
				title = getString(getStringId("qt_string_ask_empty"));
				setTopbarTitle(title);
			}
			// 头像
			ImageLoader.getInstance().displayImage(mQuestionsModel.getFace_url(), qt_img_ask_face, circularOptions);
			qt_img_ask_face.setTag(mQuestionsModel.getUid());
			qt_img_ask_face.setOnClickListener(mFaceClick);
			// 问题标题
			qt_txt_ask_title.setText(mQuestionsModel.getBody());

			LogDebugger.info("qt_txt_ask_content", "" + mQuestionsModel.getDesc());
			// 问题描述
			if (!StringUtils.isNull(mQuestionsModel.getDesc())) {
				qt_txt_ask_content.setVisibility(View.VISIBLE);
				qt_txt_ask_content.setText(mQuestionsModel.getDesc());
			} else {
				qt_txt_ask_content.setVisibility(View.GONE);
			}
			// 图片加载
			String picUrl = mQuestionsModel.getPic1_url();
			if (!StringUtils.isNull(picUrl)) {
				qt_img_q_ask_pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(picUrl, qt_img_q_ask_pic, picHeightOptions);
				ShowImgModel showModel = new ShowImgModel();
				showModel.setImgs(picUrl);
				showModel.setContents(mQuestionsModel.getBody());
				qt_img_q_ask_pic.setTag(showModel);
				qt_img_q_ask_pic.setOnClickListener(mShowImgClick);
			}
			// 有展开描述和图片
			if (qt_plate_ask_expend != null) {
				if (StringUtils.isNull(mQuestionsModel.getDesc()) && StringUtils.isNull(mQuestionsModel.getPic1_url())) {
					qt_plate_ask_expend.setVisibility(View.GONE);
				} else {
					qt_plate_ask_expend.setVisibility(View.VISIBLE);
				}
			}
			// 判断是否为自己的问题
			isAuthor = mQuestionsModel.getUid().equals(ObtaVan.getLoginInfo(mContext).getUserid());
			if (isAuthor) {
				// 提问
				qt_txt_ask_action2.setText(getStringId("qt_string_add_ask_question"));
				// 采纳
				if ("0".endsWith(mQuestionsModel.getSolved())) {// 未采纳
					// The solve button appears only when there is a real answer to choose, so no
					// button is offered while the list holds only the placeholder.
					if (mObjects != null && mObjects.size() > 0) {
						AnswerListModel model = (AnswerListModel) mObjects.get(0);
						if (!StringUtils.isNull(model.getId())) {
							String txt = getString(getStringId("qt_string_solve_question"));
							setTopbarFunc(txt, solveClick);
						}
					}
				} else {// 已采纳
					String txt = getString(getStringId("qt_string_solve_question_ok"));
					// Once solved, the label stays but has no click handler.
					setTopbarFunc(txt, null);
				}
			} else {
				// 提问
				qt_txt_ask_action2.setText(getStringId("qt_string_add_question"));
				// 收藏
				Drawable img = getDrawable(getDrawableId("qt_btn_fav"));
				String isCollect = mQuestionsModel.getIsfavorite();
				// Only "1" shows the filled favorite icon.
				if ("1".equals(isCollect)) {
					img = getDrawable(getDrawableId("qt_icon_numfav_c"));
				}
				setTopbarFunc(img, favoriteClick);
			}

			qt_txt_ask_name.setText(mQuestionsModel.getNickname());
			qt_txt_ask_id.setText("(ID:" + mQuestionsModel.getId() + ")");
			String pointFiled = getString(getStringId("qt_string_point_tip"));
			qt_txt_ask_point.setText(pointFiled + ":" + mQuestionsModel.getPoint());
		}
	}

	// 收藏
	private OnClickListener favoriteClick = new OnClickListener() {
		public void onClick(View v) {
			doFavorite(qid);
		}
	};

	// 采纳
	OnClickListener solveClick = new OnClickListener() {
		// Each tap switches solving mode and its label, and REFRESH_LIST rebinds the rows so
		// getItemView starts or stops the shake.
		public void onClick(View v) {
			if (solving) {
				solving = false;
				String txt = getString(getStringId("qt_string_solve_question"));
				setTopbarFunc(txt, solveClick);
				sendMessage(REFRESH_LIST);
			} else {
				solving = true;
				String txt = getString(getStringId("qt_string_solve_question_cancel"));
				setTopbarFunc(txt, solveClick);
				sendMessage(REFRESH_LIST);
			}
		}
	};

	public void onClick(View v) {
		int id = v.getId();
		if (id == getId("qt_txt_q_ask_report")) {
			Intent intent = new Intent(mContext, QTReportActivity.class);
			// Reports use target type "1" with the question id as the value.
			intent.putExtra("targetid", "1");
			intent.putExtra("targetvalue", "" + qid);// 问题id
			QTMainActivity.getInstance().startFullIntent(intent);
		} else if (id == getId("qt_plate_ask_action1")) {
			// 邀请
			boolean isRead = SPUtil.getSP(mContext, "KEY_READ_CONTACTS_TAG", false);
			if (isRead) {
				Intent intent = new Intent(mContext, QTFindFriendListActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("qid", qid);
				QTMainActivity.getInstance().startIntent("QTInviteListActivity", intent);
			} else {
				String title = getString(getStringId("qt_string_info"));
				String exitDesc = getString(getStringId("qt_string_info_content"));
				showAlertDialog(title, exitDesc, new OnClickListener() {
					public void onClick(View v) {
						SPUtil.setSP(mContext, "KEY_READ_CONTACTS_TAG", true);
						Intent intent = new Intent(mContext, QTFindFriendListActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("qid", qid);
						QTMainActivity.getInstance().startIntent("QTInviteListActivity", intent);
					}
				});

			}
		} else if (id == getId("qt_plate_ask_action2")) {
			// 回答
			if (mQuestionsModel != null) {
				// For the author, action2 re-asks with the question's fields prefilled, but only
				// while no answer has been accepted; after that it only shows a toast.
				if (isAuthor) {
					// 重新提问
					if ("0".equals(mQuestionsModel.getSolved())) {// 未采纳
						String qid = mQuestionsModel.getId();
						Intent intent = new Intent(this, QTQusAsk2Activity.class);
						intent.putExtra("qid", qid);
						intent.putExtra("title", mQuestionsModel.getBody());
						intent.putExtra("picUrl", mQuestionsModel.getPic1_url());
						intent.putExtra("desc", mQuestionsModel.getDesc());
						intent.putExtra("point", mQuestionsModel.getPoint());
						QTMainActivity.getInstance().startFullIntent(intent);
					} else {
						String solveFiled = getString(getStringId("qt_string_solve_question_ok"));
						ToastUtil.showToast(mContext, solveFiled);
					}
				} else {
					// 回答
					String qid = mQuestionsModel.getId();
					Intent intent = new Intent(this, QTQusAnsActivity.class);
					intent.putExtra("qid", qid);
					intent.putExtra("title", mQuestionsModel.getBody());
					QTMainActivity.getInstance().startFullIntent(intent);
				}
				// The question is marked for reload whichever branch ran, including the toast-only
				// one.
				setUpdate(qid, UPDATE_TYPE_QUS);
			}
		} else if (mQuestionsModel != null && (id == getId("qt_plate_ask_simple") || id == getId("qt_plate_ask_content")
				|| id == getId("qt_plate_ask_expend"))) {
			// 切换行为列表
			if (StringUtils.isNull(mQuestionsModel.getDesc()) && StringUtils.isNull(mQuestionsModel.getPic1_url())) {
				qt_plate_ask_expend.setVisibility(View.GONE);
			} else {
				toggleList();
			}
		}
	}

	public AnimatorSet animation = new AnimatorSet();
	/**
	 * Only the end of the animation matters: it posts MSG_ANIMATION_END, so the final layout
	 * happens in onHandleMessage.
	 */
	Animator.AnimatorListener myAnimatorListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			sendMessage(MSG_ANIMATION_END);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

	};

	/**
	 * {@link #qt_plate_ask_content}展开高度计算
	 */
	private int getExpendDy() {
		// Distance the panel moves to reveal the details: the content height minus the action bar
		// and the arrow. For example, 300 - 80 - 20 = 200 pixels.
		int top = qt_plate_ask_content.getTop();
		int bottom = qt_plate_ask_content.getBottom();
		return (bottom - top - qt_plate_ask_action.getHeight() - qt_img_ask_expend.getHeight());
	}

	/**
	 * 显示、隐藏行为区
	 */
	protected void toggleList() {
		// expending blocks re-entry until MSG_ANIMATION_END, and any earlier set is cancelled and
		// replaced.
		if (!expending) {
			expending = true;
			if (animation != null) {
				animation.cancel();
				animation = null;
			}
			animation = new AnimatorSet();
			int dy;
			// Equal tops mean the panel is collapsed whatever the flag says, which resynchronizes
			// isExpend after layout changes.
			if (qt_plate_ask_content.getTop() == qt_plate_asklist.getTop()) {// 判断是否为下滑状态
				isExpend = false;
			}
			if (isExpend) {
				// When expanded, the panel is laid out expendDy lower, so this gives -expendDy and
				// the slide returns it to the content top. For example, a top of 100 and a panel
				// at 300 give -200.
				dy = qt_plate_ask_content.getTop() - qt_plate_asklist.getTop();
			} else {
				dy = getExpendDy();
			}
			LogDebugger.info("toggleList", "dy" + dy);
			ValueAnimator animatorY = ObjectAnimator.ofFloat(qt_plate_asklist, "translationY", dy);
			animatorY.setDuration(1000);
			animatorY.setInterpolator(new DecelerateInterpolator());
			animation.play(animatorY);
			animation.addListener(myAnimatorListener);
			animation.start();
			// The flag flips at the start of the slide, so MSG_ANIMATION_END lays the panel out
			// for the new state.
			isExpend = !isExpend;
		}
	}

}
