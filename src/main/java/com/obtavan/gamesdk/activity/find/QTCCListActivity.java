/*
 * Shows a pull-to-refresh list of posts fetched from the server, with a header for the logged-in
 * user. Each row can show a picture, a praise button, up to three comment previews and a PK panel.
 * onPrepareData loads the first page through getListData. Pulling down or up sends the first or
 * last item's id with pact "1" or "2", and the parsed entries go to the base class in a REFRESH
 * message. Network callbacks and onHandleMessage share mObjects, updateId and updateModel. A
 * praise bumps the local count after the request succeeds, and returning from a post's detail page
 * reloads only that post.
 */
package com.obtavan.gamesdk.activity.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.CCCommentModel;
import com.obtavan.gamesdk.model.CCListModel;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.ShowImgModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.Map;

public class QTCCListActivity extends BasePullToRefreshActivity
{
	// 头布局
	private View headerView;

	private ImageView qt_cc_img_toppic;

	private ImageView qt_cc_img_icon;

	private TextView qt_cc_txt_name;

	private TextView qt_cc_txt_qid;

	/**
	 * Top bar title, read from the "title" extra in init. It stays null if the intent has no such
	 * extra.
	 */
	private String title = "";

	/**
	 * Handler code posted after a praise request succeeds. msg.obj carries the praised item's id.
	 */
	private final int MSG_PRAISE_SUCCESS = 1000;

	/**
	 * Handler code posted after getUpdateData finishes. The new model is read from updateModel,
	 * not from the message.
	 */
	private final int MSG_UPDATE_ITEM_SUCCESS = 1001;

	/**
	 * The single refreshed post from getUpdateData. It is set to null before each request, so an
	 * empty reply can never put a stale model back into the list.
	 */
	CCListModel updateModel;

	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		final QTCCListActivity activity;

		ImageView qt_cc_img_face;

		TextView qt_cc_txt_name;

		TextView qt_cc_txt_content;

		ImageView qt_cc_img_pic;

		TextView qt_cc_txt_time;

		LinearLayout qt_cc_plate_praise;

		TextView qt_cc_txt_num_praise;

		TextView qt_cc_txt_num_comm;

		LinearLayout qt_cc_plate_comm;

		TextView qt_cc_txt_comm1;

		TextView qt_cc_txt_comm2;

		TextView qt_cc_txt_comm3;

		LinearLayout qt_cc_plate_pk;

		ImageView qt_cc_img_cface;

		TextView qt_cc_txt_pktext;

		ImageView qt_cc_img_dface;

		ImageView qt_cc_img_pk_result;

		/**
		 * Reused by every item this row shows. getItemView overwrites its image and text and sets
		 * it as the picture's click tag.
		 */
		ShowImgModel mShowImgModel;

		ViewHolder(QTCCListActivity activity)
		{
			this.activity = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so the flag is already false while the base setup runs.
		setNeedEmptyView(false);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 点赞操作
	 */
	final void doPraise(final CCListModel info)
	{
		// A null item does nothing: no progress shown, no request sent.
		if (info != null)
		{
			sendMessage(SHOW_PROGRESS);
			String params = "cid=" + info.getId();
			// Copied into a final local so the anonymous callback can pass it to the handler after
			// the request returns.
			final String id = info.getId();
			QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getCCPraiseUrl(), params)
			{

				@Override
				protected void onFailure(Map args)
				{
					// A failure only hides progress and shows a toast. The local praise count is
					// not touched.
					sendMessage(REMOVE_PROGRESS);
					if (args != null && args.get("msg") != null)
					{
						ToastUtil.showToast(mContext, "" + args.get("msg"));
					}
					else
					{
						ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
					}
				}

				@Override
				protected void onSuccess(Map args)
				{
					sendMessage(REMOVE_PROGRESS);
					if (args != null && args.get("msg") != null)
					{
						ToastUtil.showToast(mContext, "" + args.get("msg"));
					}
					else
					{
						ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
					}
					// The count is raised locally in onHandleMessage instead of reloading the
					// list.
					sendMessage(MSG_PRAISE_SUCCESS, id);
				}

			});
		}
	}

	/**
	 * Builds the prefix shown before a comment's body. With no target nickname it uses the
	 * one-name format; otherwise it uses the two-name format, filled with author then target.
	 * Callers append the body and parse the whole string as HTML.
	 */
	private String getComHtmlStr(String nickname, String cnickname)
	{
		String rStr;
		if (StringUtils.isNull(cnickname))
		{
			rStr = String.format(getString(getStringId("qt_string_replay_format1")), nickname);
		}
		else
		{
			rStr = String.format(getString(getStringId("qt_string_replay_format2")), nickname, cnickname);
		}
		return rStr;
	}

	/**
	 * 获取数据
	 */
	final void getListData(final String pact, String pfrom)
	{
		// Progress is shown only when the list is empty. A pull on a filled list relies on the
		// pull indicator instead.
		if (mObjects == null || mObjects.size() <= 0)
		{
			sendMessage(SHOW_PROGRESS);
		}
		// pact is "" for a full load, "1" for newer and "2" for older. pfrom is the id to page
		// from.
		String requestParams = "p=&pact=" + pact + "&pfrom=" + pfrom;
		doAsync(new Request(RequestConstant.getCCListActionUrl(), "post", requestParams)
		{
			@SuppressWarnings("unchecked")
			@Override
			protected void onSuccess(Map args)
			{
				String jsonData = (String) args.get("data");
				// An empty data string leaves mEntries as it was, but the refresh message below is
				// still sent.
				if (!StringUtils.isNull(jsonData))
				{
					if (mEntries != null)
					{
						mEntries.clear();
					}
					// Replaces the list reference with a fresh one, so mEntries holds only this
					// response's entries.
					mEntries = (ArrayList) JsonUtils.bindDataList(jsonData, CCListModel.class);
					if (mEntries != null && mEntries.size() > 0)
					{
						int len = mEntries.size();
						for (int i = 0; i < len; i++)
						{
							CCListModel ccInfo = (CCListModel) mEntries.get(i);
							// Each model must build its comment list here, because getItemView
							// reads getComms() for every row.
							ccInfo.doInitComms();
						}
					}
				}
				// The message tells the base class where the new entries go. A pull-up ("2") sends
				// REFRESH_UP_SUCCESS, a pull-down ("1") sends REFRESH_DOWN_SUCCESS, and any other
				// value, such as "" from onPrepareData, sends REFRESH.
				if ("2".equals(pact))
				{
					sendMessage(REFRESH_UP_SUCCESS);
				}
				else if ("1".equals(pact))
				{
					sendMessage(REFRESH_DOWN_SUCCESS);
				}
				else
				{
					sendMessage(REFRESH);
				}

				sendMessage(REMOVE_PROGRESS);
			}
		});
	}

	/**
	 * Id of the post opened from this list. Empty means no single post is waiting to be reloaded,
	 * and onUpdateSomeData fetches newer posts instead.
	 */
	private String updateId = "";

	/**
	 * Fetches one post by id and hands it to onHandleMessage so it can replace the matching row in
	 * place.
	 */
	private void getUpdateData(String updateId)
	{
		sendMessage(SHOW_PROGRESS);
		String params = "cid=" + updateId;
		updateModel = null;
		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getCCInfoUrl(), params)
		{

			@Override
			protected void onFailure(Map args)
			{
				sendMessage(REMOVE_PROGRESS);
				if (args != null && args.get("msg") != null)
				{
					ToastUtil.showToast(mContext, "" + args.get("msg"));
				}
				else
				{
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
			}

			@Override
			protected void onSuccess(Map args)
			{
				String jsonData = (String) args.get("data");
				if (!StringUtils.isNull(jsonData))
				{
					updateModel = (CCListModel) JsonUtils.bindData(jsonData, CCListModel.class);
					if (updateModel != null)
					{
						updateModel.doInitComms();
					}
				}

				sendMessage(REMOVE_PROGRESS);
				// Sent even when no model was parsed. The handler then only refreshes the list.
				sendMessage(MSG_UPDATE_ITEM_SUCCESS);
			}

		});
	}

	@Override
	protected void addListHeaderAndFooter()
	{
		if (headerView == null)
		{
			headerView = mLayoutInflater.inflate(getLayoutId("qtcclist_header"), null, false);
			qt_cc_img_toppic = (ImageView) headerView.findViewById(getId("qt_cc_img_toppic"));
			qt_cc_img_icon = (ImageView) headerView.findViewById(getId("qt_cc_img_icon"));
			qt_cc_txt_name = (TextView) headerView.findViewById(getId("qt_cc_txt_name"));
			qt_cc_txt_qid = (TextView) headerView.findViewById(getId("qt_cc_txt_qid"));
			String confStr = ObtaVan.getSdkConfig(this).getConf2();
			String img = JsonUtils.getValue(confStr, "pic1");
			// Chooses the banner from the SDK config: key "pic2" in portrait, "pic1" otherwise.
			if (ObtaVan.QTScreenOrientation.equals("portrait"))
			{
				img = JsonUtils.getValue(confStr, "pic2");
			}
			ImageLoader.getInstance().displayImage(img, qt_cc_img_toppic, picHeightOptions);
			// 显示属性
			LoginInfoModel loginInfo = ObtaVan.getLoginInfo(mContext);
			qt_cc_txt_name.setText(loginInfo.getUsername());
			qt_cc_txt_qid.setText("QTID:" + loginInfo.getUserid());
			// 获取用户头像
			ImageLoader.getInstance().displayImage(loginInfo.getUserface(), qt_cc_img_icon, circularOptions);
			// The user id is the tag on the avatar, the same pattern the rows use with mFaceClick.
			qt_cc_img_icon.setTag(loginInfo.getUserid());
			qt_cc_img_icon.setOnClickListener(mFaceClick);
		}
		// Added with isSelectable false, so the header takes no item clicks. It still counts in
		// adapter positions, which onItemClick corrects for.
		getListView().addHeaderView(headerView, null, false);
	}

	/**
	 * Two entries count as the same when their ids are equal, whatever else differs.
	 */
	@Override
	protected boolean isSameObj(Object left, Object right)
	{
		CCListModel l = (CCListModel) left;
		CCListModel r = (CCListModel) right;
		return l.getId().equals(r.getId());
	}

	@Override
	protected void onHandleMessage(Message msg)
	{
		// The base class handles its own message codes first. The cases below handle only this
		// class's codes.
		super.onHandleMessage(msg);
		switch (msg.what)
		{
		case MSG_PRAISE_SUCCESS:
			// The praised item's id, carried in msg.obj.
			String praisedId = (String) msg.obj;
			if (!StringUtils.isNull(praisedId) && mObjects != null && mObjects.size() > 0)
			{
				int nLen = mObjects.size();
				// Stops at the first id match. Example: a count of "12" becomes "13", and a
				// missing or non-numeric count is read as 0 and becomes "1".
				for (int i = 0; i < nLen; i++)
				{
					String cid = ((CCListModel) mObjects.get(i)).getId();
					if (praisedId.equals(cid))
					{
						CCListModel tmpModel = (CCListModel) mObjects.get(i);
						tmpModel.setNumpraise(""
								+ (StringUtils.str2Int(tmpModel.getNumpraise(), 0) + 1));
						break;
					}
				}
				// Sent only when there was a non-empty id and a non-empty list, even if no row
				// matched.
				sendMessage(REFRESH_LIST);
			}
			break;
		case MSG_UPDATE_ITEM_SUCCESS:
			if (updateModel != null && mObjects != null && mObjects.size() > 0)
			{
				String ucid = updateModel.getId();
				int nLens = mObjects.size();
				for (int i = 0; i < nLens; i++)
				{
					CCListModel itemData = (CCListModel) mObjects.get(i);
					if (ucid.equals(itemData.getId()))
					{
						// Inserting at i moves the old entry to i+1, and removing it by object
						// keeps the new model at the same index. The post keeps its place in the
						// list.
						mObjects.add(i, updateModel);
						mObjects.remove(itemData);
						break;
					}
				}
			}

			sendMessage(REFRESH_LIST);
			break;
		default:
			break;
		}
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder mViewHolder;
		// Inflates and fills a holder only for a new row. A recycled row reuses the holder in its
		// tag.
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_cc"), null, false);
			// 控件初始化
			mViewHolder = new ViewHolder(this);
			mViewHolder.qt_cc_img_face = (ImageView) convertView.findViewById(getId("qt_cc_img_face"));
			mViewHolder.qt_cc_txt_name = (TextView) convertView.findViewById(getId("qt_cc_txt_name"));
			mViewHolder.qt_cc_txt_content = (TextView) convertView.findViewById(getId("qt_cc_txt_content"));
			mViewHolder.qt_cc_img_pic = (ImageView) convertView.findViewById(getId("qt_cc_img_pic"));
			mViewHolder.qt_cc_txt_time = (TextView) convertView.findViewById(getId("qt_cc_txt_time"));
			mViewHolder.qt_cc_plate_praise = (LinearLayout) convertView.findViewById(getId("qt_cc_plate_praise"));
			mViewHolder.qt_cc_txt_num_praise = (TextView) convertView.findViewById(getId("qt_cc_txt_num_praise"));
			mViewHolder.qt_cc_txt_num_comm = (TextView) convertView.findViewById(getId("qt_cc_txt_num_comm"));
			mViewHolder.qt_cc_plate_comm = (LinearLayout) convertView.findViewById(getId("qt_cc_plate_comm"));
			mViewHolder.qt_cc_txt_comm1 = (TextView) convertView.findViewById(getId("qt_cc_txt_comm1"));
			mViewHolder.qt_cc_txt_comm2 = (TextView) convertView.findViewById(getId("qt_cc_txt_comm2"));
			mViewHolder.qt_cc_txt_comm3 = (TextView) convertView.findViewById(getId("qt_cc_txt_comm3"));
			mViewHolder.qt_cc_plate_pk = (LinearLayout) convertView.findViewById(getId("qt_cc_plate_pk"));
			mViewHolder.qt_cc_img_cface = (ImageView) convertView.findViewById(getId("qt_cc_img_cface"));
			mViewHolder.qt_cc_txt_pktext = (TextView) convertView.findViewById(getId("qt_cc_txt_pktext"));
			mViewHolder.qt_cc_img_dface = (ImageView) convertView.findViewById(getId("qt_cc_img_dface"));
			mViewHolder.qt_cc_img_pk_result = (ImageView) convertView.findViewById(getId("qt_cc_img_pk_result"));
			mViewHolder.mShowImgModel = new ShowImgModel();
			convertView.setTag(mViewHolder);
		}
		else
		{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Each field below is set in both branches, so a recycled row never keeps the previous
		// item's picture, visibility or text.
		if (mObjects != null && position < mObjects.size())
		{
			CCListModel item = (CCListModel) mObjects.get(position);
			ImageLoader.getInstance().displayImage(item.getFace_url(), mViewHolder.qt_cc_img_face, circularOptions);
			// The face view carries the author's uid as its tag, for mFaceClick.
			mViewHolder.qt_cc_img_face.setTag(item.getUid());
			mViewHolder.qt_cc_img_face.setOnClickListener(mFaceClick);
			mViewHolder.qt_cc_txt_name.setText(item.getNickname());
			if ((!StringUtils.isNull(item.getBody())))
			{
				mViewHolder.qt_cc_txt_content.setText(Html.fromHtml(item.getBody()));
			}
			else
			{
				mViewHolder.qt_cc_txt_content.setText("");
			}
			String pic1 = item.getPic1();
			if (StringUtils.isNull(pic1))
			{
				mViewHolder.qt_cc_img_pic.setVisibility(View.GONE);
			}
			else
			{
				mViewHolder.qt_cc_img_pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(pic1, mViewHolder.qt_cc_img_pic, picHeightOptions);
				mViewHolder.mShowImgModel.setImgs(pic1);
				mViewHolder.mShowImgModel.setContents(item.getBody());
				mViewHolder.qt_cc_img_pic.setTag(mViewHolder.mShowImgModel);
				mViewHolder.qt_cc_img_pic.setOnClickListener(mShowImgClick);
			}
			String timeStr = DateFormatUtils.getDTime(item.getDtime());
			mViewHolder.qt_cc_txt_time.setText(timeStr);

			mViewHolder.qt_cc_txt_num_praise.setText(item.getNumpraise());
			// The current item is stored as the tag, and the listener reads it at click time.
			// After recycling, a click still praises the item now shown, not the one the view was
			// built for.
			mViewHolder.qt_cc_plate_praise.setTag(item);
			mViewHolder.qt_cc_plate_praise.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CCListModel itemModel = (CCListModel) v.getTag();
					if (itemModel != null)
					{
						doPraise(itemModel);
					}
				}

			});
			mViewHolder.qt_cc_txt_num_comm.setText(item.getNumcomment());
			ArrayList<CCCommentModel> ms = item.getComms();
			LogDebugger.info("getItemView ", "p " + position + " ms.size() " + ms.size());
			// Shows as many comment lines as there are comments, from one to three. The unused
			// lines are hidden.
			if (ms != null && ms.size() > 0)
			{
				int len = ms.size();
				mViewHolder.qt_cc_plate_comm.setVisibility(View.VISIBLE);

				if (len == 3)
				{
					mViewHolder.qt_cc_txt_comm1.setVisibility(View.VISIBLE);
					mViewHolder.qt_cc_txt_comm2.setVisibility(View.VISIBLE);
					mViewHolder.qt_cc_txt_comm3.setVisibility(View.VISIBLE);
					// 获取内容1
					CCCommentModel model1 = ms.get(0);
					String com1Str = getComHtmlStr(model1.getNickname(), model1.getCnickname());
					com1Str += model1.getBody();
					mViewHolder.qt_cc_txt_comm1.setText(Html.fromHtml(com1Str));
					// 获取内容2
					CCCommentModel model2 = ms.get(1);
					String com2Str = getComHtmlStr(model2.getNickname(), model2.getCnickname());
					com2Str += model2.getBody();
					mViewHolder.qt_cc_txt_comm2.setText(Html.fromHtml(com2Str));
					// 获取内容3
					CCCommentModel model3 = ms.get(2);
					String com3Str = getComHtmlStr(model3.getNickname(), model3.getCnickname());
					com3Str += model3.getBody();
					mViewHolder.qt_cc_txt_comm3.setText(Html.fromHtml(com3Str));
				}
				else if (len == 2)
				{
					mViewHolder.qt_cc_txt_comm1.setVisibility(View.VISIBLE);
					mViewHolder.qt_cc_txt_comm2.setVisibility(View.VISIBLE);
					mViewHolder.qt_cc_txt_comm3.setVisibility(View.GONE);
					// 获取内容1
					CCCommentModel model1 = ms.get(0);
					String com1Str = getComHtmlStr(model1.getNickname(), model1.getCnickname());
					com1Str += model1.getBody();
					mViewHolder.qt_cc_txt_comm1.setText(Html.fromHtml(com1Str));
					// 获取内容2
					CCCommentModel model2 = ms.get(1);
					String com2Str = getComHtmlStr(model2.getNickname(), model2.getCnickname());
					com2Str += model2.getBody();
					mViewHolder.qt_cc_txt_comm2.setText(Html.fromHtml(com2Str));
				}
				else if (len == 1)
				{
					mViewHolder.qt_cc_txt_comm1.setVisibility(View.VISIBLE);
					mViewHolder.qt_cc_txt_comm2.setVisibility(View.GONE);
					mViewHolder.qt_cc_txt_comm3.setVisibility(View.GONE);
					// 获取内容1
					CCCommentModel model1 = ms.get(0);
					String com1Str = getComHtmlStr(model1.getNickname(), model1.getCnickname());
					com1Str += model1.getBody();
					mViewHolder.qt_cc_txt_comm1.setText(Html.fromHtml(com1Str));
				}
			}
			else
			{
				mViewHolder.qt_cc_plate_comm.setVisibility(View.GONE);
				mViewHolder.qt_cc_txt_comm1.setVisibility(View.GONE);
				mViewHolder.qt_cc_txt_comm2.setVisibility(View.GONE);
				mViewHolder.qt_cc_txt_comm3.setVisibility(View.GONE);
			}
			// 是否是PK
			String type = item.getType();
			// The PK panel is shown only for type "1" with a non-empty desc. desc is a JSON string
			// holding the result, both faces, both uids and the text.
			if ("1".equals(type) && !StringUtils.isNull(item.getDesc()))
			{
				mViewHolder.qt_cc_plate_pk.setVisibility(View.VISIBLE);
				String descStr = item.getDesc();
				String result = JsonUtils.getValue(descStr, "result");
				String cuserface = JsonUtils.getValue(descStr, "cuserface");
				String duserface = JsonUtils.getValue(descStr, "duserface");
				String cuid = JsonUtils.getValue(descStr, "cuid");
				String duid = JsonUtils.getValue(descStr, "duid");
				String pktext = JsonUtils.getValue(descStr, "pktext");
				// Only "0" shows the fail icon. Any other value, empty included, shows the win
				// icon.
				if ("0".equals(result))
				{
					mViewHolder.qt_cc_img_pk_result.setImageResource(getDrawableId("qt_icon_pk_fail"));
				}
				else
				{
					mViewHolder.qt_cc_img_pk_result.setImageResource(getDrawableId("qt_icon_pk_win"));
				}
				ImageLoader.getInstance().displayImage(cuserface, mViewHolder.qt_cc_img_cface, circularOptions);
				mViewHolder.qt_cc_img_cface.setTag(cuid);
				mViewHolder.qt_cc_img_cface.setOnClickListener(mFaceClick);
				ImageLoader.getInstance().displayImage(duserface, mViewHolder.qt_cc_img_dface, circularOptions);
				mViewHolder.qt_cc_img_dface.setTag(duid);
				mViewHolder.qt_cc_img_dface.setOnClickListener(mFaceClick);
				if (!StringUtils.isNull(pktext))
				{
					mViewHolder.qt_cc_txt_pktext.setText(Html.fromHtml(pktext));
				}
				else
				{
					mViewHolder.qt_cc_txt_pktext.setText("");
				}
			}
			else
			{
				mViewHolder.qt_cc_plate_pk.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	protected void init()
	{
		super.init();
		Intent intent = getIntent();
		if (intent != null)
		{
			title = intent.getStringExtra("title");
		}
		// initPage runs before the pull mode and listener are set.
		initPage();
		// 设置刷新模式
		getPullToRefreshListView().setMode(Mode.BOTH);
		// 对mListView添加刷新监听器
		getPullToRefreshListView().setOnRefreshListener(new OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// A pull-down asks for posts newer than the first entry. With an empty list there
				// is nothing to page from, so only REFRESH is sent.
				if (mObjects != null && mObjects.size() > 0)
				{
					pfrom = ((CCListModel) mObjects.get(0)).getId();
					pact = "1";
					getListData(pact, pfrom);
				}
				else
				{
					sendMessage(REFRESH);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (mObjects != null && mObjects.size() > 0)
				{
					// A pull-up asks for posts older than the last entry, with pact "2".
					pfrom = ((CCListModel) mObjects.get(mObjects.size() - 1)).getId();
					pact = "2";
					getListData(pact, pfrom);
				}
				else
				{
					sendMessage(REFRESH);
				}
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions include header rows. Example: with one header, position 1 maps to mObjects
		// index 0.
		int headerCount = getListView().getHeaderViewsCount();
		if (mObjects != null && position - headerCount < mObjects.size())
		{
			CCListModel item = (CCListModel) mObjects.get(position - headerCount);
			String cid = item.getId();
			// Records the opened post, so onUpdateSomeData reloads just this post when the list
			// comes back into view.
			setUpdateId(cid);
			Intent intent = new Intent(this, QTCCComListActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("face_url", item.getFace_url());
			intent.putExtra("uid", item.getUid());
			intent.putExtra("nickname", item.getNickname());
			intent.putExtra("body", item.getBody());
			intent.putExtra("pic1", item.getPic1());
			intent.putExtra("dtime", item.getDtime());
			intent.putExtra("numcomment", item.getNumcomment());
			QTMainActivity.getInstance().startFullIntent(intent);
		}
	}

	@Override
	public void onPrepareData()
	{
		// Empty pact and pfrom mean a full first load. Its result is posted as REFRESH.
		getListData("", "");
	}

	@Override
	public void onRefreshTopbar()
	{
		setTopbarImgBack();
		setTopbarTitle(title);
		Drawable imgDrawable = getDrawable(getDrawableId("qt_icon_add_cc"));
		setTopbarFunc(imgDrawable, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clears any pending id, so coming back from the new-post screen fetches newer
				// posts instead of reloading one post.
				setUpdateId("");
				Intent intent = new Intent(mContext, QTCCAskActivity.class);
				QTMainActivity.getInstance().startFullIntent(intent);
			}
		});
	}

	@Override
	public void onUpdateSomeData()
	{
		super.onUpdateSomeData();
		// With no pending id, it loads posts newer than the first entry, or does a full load when
		// the list is empty. Otherwise it reloads only the pending post.
		if (StringUtils.isNull(updateId))
		{
			if (mObjects != null && mObjects.size() > 0)
			{
				pfrom = ((CCListModel) mObjects.get(0)).getId();
				pact = "1";
				getListData(pact, pfrom);
			}
			else
			{
				getListData("", "");
			}
		}
		else
		{
			getUpdateData(updateId);
		}
	}

	/**
	 * Stores the id and also sets the base class's updateSomeFlag. An empty id selects the
	 * newer-posts path in onUpdateSomeData.
	 */
	protected void setUpdateId(String updateId)
	{
		updateSomeFlag = true;
		this.updateId = updateId;
	}

}
