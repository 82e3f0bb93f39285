/*
 * Builds a new question from a category, a reward, a text and an optional picture. init reads the
 * preset category, wires the point button and then builds the category chooser. The protected
 * constructor and the overridable initCategories and setPoint let subclasses reuse the screen with
 * other labels. getParams refuses to send while no category is chosen.
 */
package com.obtavan.gamesdk.activity.question;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.framework.BaseAskActivity;
import com.obtavan.gamesdk.model.QCategoriesModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.ArrayList;

/**
 * Asks a question in category "catid", or in one the user picks from the saved categories he may
 * ask in, with an optional picture and a reward (layout qtqusask).
 */
public class QTQusAskActivity extends BaseAskActivity {
	/** The rewards the point button steps through; the server holds them to the user's balance. */
	private static final int[] POINTS = { 0, 5, 10, 20, 50 };

	/**
	 * "" means no category yet; it is set from the intent or by tapping a listed category.
	 */
	protected String catid = "";
	protected int point = 0;
	/**
	 * The point button wraps back to this value after the largest reward; a subclass can raise it.
	 */
	protected int minPoint = 0;
	private TextView qt_btn_q_ask_point;
	protected LinearLayout qt_ask_categories_plate;

	public QTQusAskActivity() {
		this("qt_string_ask", "qt_string_ask_send");
	}

	protected QTQusAskActivity(String titleName, String sendName) {
		super("q_ask", titleName, sendName, "qt_string_ask_content_empty");
	}

	@Override
	protected void init() {
		super.init();
		String extra = getIntent().getStringExtra("catid");
		// A missing extra becomes "", so the later equals calls and the request string never meet
		// null.
		catid = extra == null ? "" : extra;
		qt_btn_q_ask_point = (TextView) rootView.findViewById(getId("qt_btn_q_ask_point"));
		qt_btn_q_ask_point.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The next reward is the first entry above point, for example 10 gives 20; from 50
				// there is none, so it wraps to minPoint, 0 here.
				int next = minPoint;
				for (int p : POINTS) {
					if (p > point) {
						next = p;
						break;
					}
				}
				setPoint(next);
			}
		});
		// setPoint writes to the button's text, so it must run after the button is found.
		setPoint(point);
		qt_ask_categories_plate = (LinearLayout) rootView.findViewById(getId("qt_ask_categories_plate"));
		// This runs last, so an overriding subclass already finds the plate assigned.
		initCategories();
	}

	protected void setPoint(int p) {
		point = p;
		qt_btn_q_ask_point.setText(String.valueOf(p));
	}

	/** Without a catid, lists the saved categories with user "1" to choose from. */
	protected void initCategories() {
		qt_ask_categories_plate.removeAllViews();
		ArrayList list = (ArrayList) JsonUtils.bindDataList(SPUtil.getSP(this, "KEY_QUESTION_C_JSON", ""), QCategoriesModel.class);
		// A preset catid hides the chooser, because the category is already fixed.
		if (!StringUtils.isNull(catid) || list == null) {
			qt_ask_categories_plate.setVisibility(View.GONE);
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			QCategoriesModel model = (QCategoriesModel) list.get(i);
			// Only categories whose user field is "1" are offered.
			if (!"1".equals(model.getUser())) {
				continue;
			}
			View item = mLayoutInflater.inflate(getLayoutId("qt_list_item_normal"), qt_ask_categories_plate, false);
			((ImageView) item.findViewById(getId("qt_img_item_icon"))).setImageResource(getDrawableId("qt_icon_qc_" + model.getId()));
			((TextView) item.findViewById(getId("qt_txt_item_title"))).setText(model.getName());
			// The id is kept in the tag, so the click handler and markCategories can read it back.
			item.setTag(model.getId());
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					catid = (String) v.getTag();
					markCategories();
				}
			});
			qt_ask_categories_plate.addView(item);
		}
		// catid is "" at this point, so every item starts unselected.
		markCategories();
	}

	private void markCategories() {
		for (int i = 0; i < qt_ask_categories_plate.getChildCount(); i++) {
			View item = qt_ask_categories_plate.getChildAt(i);
			boolean selected = catid.equals(item.getTag());
			((ImageView) item.findViewById(getId("qt_img_item_func"))).setImageResource(
					getDrawableId(selected ? "qt_icon_selected" : "qt_icon_unselected"));
		}
	}

	@Override
	protected String getParams(String text) {
		// A user who never tapped a category gets a toast, and null stops doSend before it
		// encrypts or posts.
		if (StringUtils.isNull(catid)) {
			ToastUtil.showToast(mContext, getStringId("qt_string_tip_ask_select_c"));
			return null;
		}
		return "catid=" + catid + "&body=" + text + "&pic1=" + picUrl + "&point=" + point;
	}

	@Override
	protected String getUrl() {
		return RequestConstant.getQTAddUrl();
	}
}
