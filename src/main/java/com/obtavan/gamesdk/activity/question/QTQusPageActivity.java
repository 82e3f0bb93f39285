/*
 * Builds a Q&A home screen: a header with the user's score, rank and question and answer counts, a
 * list of category rows, and a pager of featured questions that advances on its own. onPrepareData
 * posts one request and parses its "data" JSON into the user, category and question fields, then
 * posts REFRESH; onRefresh reads those same fields to rebuild the views. Tapping a category, a
 * pager page or the ask button opens another screen through QTMainActivity, and the category and
 * ask taps flag the data for refetching. onResume refetches only after the first resume, and only
 * when no categories were shown.
 */
package com.obtavan.gamesdk.activity.question;

import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.QCategoriesModel;
import com.obtavan.gamesdk.model.QUserModel;
import com.obtavan.gamesdk.model.QuestionsModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.ChildViewPager;
import com.obtavan.gamesdk.widget.PageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QTQusPageActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Message code for one auto-scroll step of the question pager; DELAYED_TIME is the gap in
	 * milliseconds between steps.
	 */
	protected final int MSG_SCROLL = 2000;
	private Long DELAYED_TIME = 4000L;
	
	LinearLayout qt_plate_qus_root,qt_categories_plate,qt_plate_qus_bottom;
	TextView qt_txt_user_title_score,qt_txt_user_title_rank,qt_txt_user_title_sub;
	ChildViewPager qt_question_pager;
	private PageIndicator qt_question_indicator;
	QUserModel mQUserModel;
	ImageView qt_img_user_doask;
	/**
	 * Raw lists holding QCategoriesModel and QuestionsModel items; each fetch that returns that
	 * part of the data replaces the list outright.
	 */
	ArrayList mQCategoriesModels = new ArrayList(1);
	ArrayList mQuestionsModels = new ArrayList(1);
	private QuestionPagerAdapter adapter;
	protected DisplayImageOptions faceOptions;
	
	@Override
	protected void init() {
		super.init();
		qt_txt_user_title_score = (TextView)rootView.findViewById(getId("qt_txt_user_title_score"));
		qt_txt_user_title_rank = (TextView)rootView.findViewById(getId("qt_txt_user_title_rank"));
		qt_txt_user_title_sub = (TextView)rootView.findViewById(getId("qt_txt_user_title_sub"));
		qt_categories_plate = (LinearLayout)rootView.findViewById(getId("qt_categories_plate"));
		qt_question_pager = (ChildViewPager)rootView.findViewById(getId("qt_question_pager"));
		qt_question_indicator = (PageIndicator)rootView.findViewById(getId("qt_question_indicator"));
		qt_img_user_doask = (ImageView)rootView.findViewById(getId("qt_img_user_doask"));
		qt_img_user_doask.setOnClickListener(this);
		qt_plate_qus_root = (LinearLayout)rootView.findViewById(getId("qt_plate_qus_root"));
		qt_plate_qus_bottom = (LinearLayout)rootView.findViewById(getId("qt_plate_qus_bottom"));
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(getId("qt_img_user_doask") == vid){
			// The ask screen opens only while runningFlag is set; otherwise the tap does nothing.
			if(runningFlag){
				Intent fullIntent = new Intent(this, QTQusAskActivity.class);  
				QTMainActivity.getInstance().startFullIntent(fullIntent);
				//标记跳转返回后需要刷新数据。
				setUpdateSome(true);
	        }
		}      
    }
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
			case MSG_SCROLL:
				// The next step is scheduled before runningFlag is checked, so the loop keeps
				// ticking while paused and resumes moving once the flag is set again.
				sendMessageDelayed(MSG_SCROLL, DELAYED_TIME);
				if(runningFlag){
					if(qt_question_pager!=null && qt_question_pager.getAdapter()!=null 
							&& qt_question_pager.getAdapter().getCount()>0){
						int item = qt_question_pager.getCurrentItem();
						int total = qt_question_pager.getAdapter().getCount();
						if(total > 0){
							// Advances one page and wraps at the end, e.g. item 2 of 3 becomes (3
							// % 3) = 0, the first page.
							qt_question_pager.setCurrentItem(++item % total, true);
						}
					}            
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onPrepareData() {
		BaseActivity.Request mRequest = new BaseActivity.Request(RequestConstant.getHomeSNSUrl(),"post","") {
			@Override
			protected void onSuccess(Map map) {
				// Each of the three parts is bound only if present, so a response without, say,
				// "questions" keeps the previous question list.
				String qtdata = (String)map.get("data");
				if(!StringUtils.isNull(qtdata)){
					//提取json输出
					String _qtdata_user = JsonUtils.getValue(qtdata, "user");
					String _qtdata_categories = JsonUtils.getValue(qtdata, "categories");
					String _qtdata_questions = JsonUtils.getValue(qtdata, "questions");
					if(!StringUtils.isNull(_qtdata_user)){
						mQUserModel = (QUserModel) JsonUtils.bindData(_qtdata_user, QUserModel.class);
					}
					if(!StringUtils.isNull(_qtdata_categories)){
						if(mQCategoriesModels == null){
							mQCategoriesModels = new ArrayList(1);
						}
						mQCategoriesModels.clear();
						mQCategoriesModels = (ArrayList) JsonUtils.bindDataList(_qtdata_categories, QCategoriesModel.class);
						// The raw categories JSON is also stored under KEY_QUESTION_C_JSON,
						// outside this screen's fields.
						SPUtil.setSP(QTQusPageActivity.this,"KEY_QUESTION_C_JSON", _qtdata_categories);
					}
					if(!StringUtils.isNull(_qtdata_questions)){
						mQuestionsModels = (ArrayList) JsonUtils.bindDataList(_qtdata_questions, QuestionsModel.class);
					}
					// REFRESH is sent only when the response carried data; REMOVE_PROGRESS follows
					// every successful response.
					sendMessage(REFRESH);
				}
				sendMessage(REMOVE_PROGRESS);
			}
		};
		doAsync(mRequest);
	}

	@Override
	protected void onRefresh() {
		// The root panel is only ever shown here, never hidden, and onResume tests that visibility
		// to decide whether to refetch.
		if(mQCategoriesModels != null && mQCategoriesModels.size() > 0){
			qt_plate_qus_root.setVisibility(View.VISIBLE);
		}
		
		if(mQUserModel!=null){
			qt_txt_user_title_score.setText(mQUserModel.getPoint1());
			//排名
			qt_txt_user_title_rank.setText(mQUserModel.getRank());
			String subtitle = String.format(getString(getStringId("qt_string_tip_asknum")), mQUserModel.getQuestion(),mQUserModel.getAnswer());
			qt_txt_user_title_sub.setText(subtitle);
		}
		
		if(mQCategoriesModels != null && mQCategoriesModels.size() > 0 
				&& qt_categories_plate != null){
			// Rows are rebuilt from scratch on each refresh, so repeated refreshes do not
			// duplicate them.
			qt_categories_plate.removeAllViews();
			int _MAX = mQCategoriesModels.size();
			for (int i = 0; i < _MAX; i++) {
				View vi = mLayoutInflater.inflate(getLayoutId("qt_list_item_normal"), null, false);
				ImageView qt_img_item_icon = (ImageView) vi.findViewById(getId("qt_img_item_icon"));
				TextView qt_txt_title = (TextView) vi.findViewById(getId("qt_txt_item_title"));
				TextView qt_txt_sub = (TextView) vi.findViewById(getId("qt_txt_item_subtitle"));
				QCategoriesModel mQCategoriesModel = (QCategoriesModel) mQCategoriesModels.get(i);
				String _qc_id = mQCategoriesModel.getId();
				// The category id is kept as the row tag; the click handler reads it back to build
				// the list intent.
				vi.setTag(_qc_id);
				// The icon is looked up by a name built from the id, e.g. id "3" gives drawable
				// "qt_icon_qc_3".
				qt_img_item_icon.setImageResource(getDrawableId("qt_icon_qc_"+_qc_id));
				qt_txt_title.setText(mQCategoriesModel.getName());
				qt_txt_sub.setText(mQCategoriesModel.getDesc());
				qt_categories_plate.addView(vi);
				// A one-pixel-high full-width grey strip is added after every row as a divider,
				// including the last row.
				FrameLayout fl = new FrameLayout(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				fl.setBackgroundColor(getResources().getColor(getColorId("qt_color_bg_grey")));
				qt_categories_plate.addView(fl, lp);
				//Click Event.
				vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String vt = (String)v.getTag();
						if(!StringUtils.isNull(vt)){
							//标记数据已修改，需要更新数据
							setUpdateSome(true);
							Intent intent = getQuestionListIntent(vt);
							QTMainActivity.getInstance().startIntent(QTQusListActivity.class.getName(),intent);
						}
					}
				});
			}
		}

		if(mQuestionsModels != null && mQuestionsModels.size() > 0){
			qt_plate_qus_bottom.setVisibility(View.VISIBLE);
			// A new adapter is built over the current list on every refresh that has questions.
			adapter = new QuestionPagerAdapter(mQuestionsModels);
			qt_question_pager.setAdapter(adapter);
			qt_question_pager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
				
				@Override
				public void onSingleTouch() {
					int vi = qt_question_pager.getCurrentItem();
					// The bounds check stops a tap on a page index beyond the list from reading
					// past its end.
					if(mQuestionsModels != null && vi < mQuestionsModels.size()){
						QuestionsModel mQuestionsModel = (QuestionsModel) mQuestionsModels.get(vi);
						String qid = mQuestionsModel.getId();
						Intent i = new Intent(mContext, QTQusAnsListActivity.class);
						i.putExtra("qid", qid);
			            QTMainActivity.getInstance().startIntent(QTQusAnsListActivity.class.getName(),i);
					}
				}
			});
			qt_question_indicator.setViewPager(qt_question_pager);
			// Auto-scrolling starts only when there are at least two questions.
			if(mQuestionsModels.size() > 1){
				sendMessageDelayed(MSG_SCROLL, DELAYED_TIME);
			}
		}else{
			qt_plate_qus_bottom.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps a category tag to the list screen's filter extras: tags "1" to "6" set catid to the
	 * same number, tag "1" asks for quality questions, and tag "6" sets myqt to 1. Any other tag
	 * leaves catid at 1 and sets neither myqt nor quality.
	 */
	final Intent getQuestionListIntent(String flag){
		int _catid = 1;
		Intent i = new Intent(QTQusPageActivity.this, QTQusListActivity.class);
		if("1".endsWith(flag)){
			_catid = 1;
			i.putExtra("myqt",0);
			i.putExtra("quality",1);
		}else if("2".endsWith(flag)){
			_catid = 2;
			i.putExtra("myqt",0);
			i.putExtra("quality",0);
		}else if("3".endsWith(flag)){
			_catid = 3;
			i.putExtra("myqt",0);
			i.putExtra("quality",0);
		}else if("4".endsWith(flag)){
			_catid = 4;
			i.putExtra("myqt",0);
			i.putExtra("quality",0);
		}else if("5".endsWith(flag)){
			_catid = 5;
			i.putExtra("myqt",0);
			i.putExtra("quality",0);
		}else if("6".endsWith(flag)){
			_catid = 6;
			i.putExtra("myqt",1);
			i.putExtra("quality",0);
		}
		// These extras are the same for every category: no favourites filter, and solved set to
		// -1.
		i.putExtra("myfav",0);
		i.putExtra("solved",-1);
		i.putExtra("catid", _catid);
		// The title comes from the category at position catid-1 and is added only when the list
		// has that many entries, e.g. catid 6 needs at least six categories.
		if(mQCategoriesModels != null && mQCategoriesModels.size() >= _catid){
			i.putExtra("title", ((QCategoriesModel)mQCategoriesModels.get(_catid-1)).getName());
		}
		return i;
	}

	@Override
	public void onRefreshTopbar() {
		// Fills the top bar from the stored login info: the face, then "name:username" and
		// "QTID:userid" built from string resources.
		LoginInfoModel mLoginInfoModel = ObtaVan.getLoginInfo(mContext);
		setTopbarImgFace(mLoginInfoModel.getUserface()+"");
		setTopbarFunc();
		String str_name = getString(getStringId("qt_string_name"));
		String str_QTID = getString(getStringId("qt_string_QTID"));
		setTopbarTitle2(str_name+":"+mLoginInfoModel.getUsername(), str_QTID+":"+mLoginInfoModel.getUserid());
	}
	
	/**判断whether 首次进入*/
	private boolean isFirst = true;
	/**从编辑或详情页面返回后，需要刷新当前页面,
	 * 规则：
	 *	isFirst	起始有数据； 
	 *  0	1	不刷新；
	 *  0	0	刷新数据；
	 *  1	*	不刷新
	 **/
	@Override
	public void onResume() {
		super.onResume();
		// The first resume only clears isFirst, so an initial fetch is not doubled; later resumes
		// retry when the root panel is still hidden or no categories are held, such as after a
		// failed first fetch.
		if(!isFirst && 
				( (qt_plate_qus_root != null && qt_plate_qus_root.getVisibility() != View.VISIBLE)
				|| mQCategoriesModels == null || mQCategoriesModels.size() <= 0 )
				){
			onPrepareData();
		}
		isFirst = false;
	}
	
	@Override
	public void onUpdateSomeData() {
		// Refetches all three parts on every call.
		super.onUpdateSomeData();
		onPrepareData();
	}

	/**
	 * Pages the featured questions over the list passed in, which is the activity's question list
	 * at the time of the refresh.
	 */
	class QuestionPagerAdapter extends PagerAdapter{

		private List objs;
		
		QuestionPagerAdapter(List objs) {
			this.objs = objs;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pager = ((ViewPager) container);
			View v = (View)object;
			// Removes the page view that instantiateItem returned as its key.
			pager.removeView(v);
		}
		
		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return objs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mLayoutInflater.inflate(getLayoutId("qt_viewpager_item_question"),container,false);
			LinearLayout qt_plate_ans = (LinearLayout) view.findViewById(getId("qt_plate_ans"));
			ImageView qt_img_quser_face = (ImageView) view.findViewById(getId("qt_img_quser_face"));
			TextView qt_txt_question = (TextView) view.findViewById(getId("qt_txt_question"));
			TextView qt_txt_ans = (TextView) view.findViewById(getId("qt_txt_ans"));
			ImageView qt_img_ans_face = (ImageView) view.findViewById(getId("qt_img_ans_face"));
			TextView qt_txt_ans_id = (TextView) view.findViewById(getId("qt_txt_ans_id"));
			TextView qt_txt_ans_num = (TextView) view.findViewById(getId("qt_txt_ans_num"));
			// The page is added to the pager only when the position is within the list; the view
			// is returned either way.
			if(objs!=null && position < objs.size()){
				QuestionsModel mQuestionsModel = (QuestionsModel) objs.get(position);
				ImageLoader.getInstance().displayImage(mQuestionsModel.getFace_url(), qt_img_quser_face,circularOptions);
				qt_txt_question.setText(mQuestionsModel.getBody());
				// With no answerer nickname, the answer plate is hidden and the answer text shows
				// the "empty" string resource instead.
				if(StringUtils.isNull(mQuestionsModel.getAnswernickname())){
					qt_plate_ans.setVisibility(View.INVISIBLE);
					qt_txt_ans.setText(getStringId("qt_string_qus_ask_empty"));
				}else{
					qt_txt_ans.setText(mQuestionsModel.getAnswer());
					ImageLoader.getInstance().displayImage(mQuestionsModel.getAnswerfaceurl(), qt_img_ans_face,circularOptions);
					qt_txt_ans_id.setText(mQuestionsModel.getAnswernickname());
					qt_txt_ans_num.setText(mQuestionsModel.getNumanswer());
				}
				((ViewPager) container).addView(view, 0);
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own view, so plain equality matches page to key.
			return arg0.equals(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}

	}

}
