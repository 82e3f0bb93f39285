/*
 * Holds the views of one question row, looked up once when getItemView inflates it and kept as the
 * row's tag so recycled rows skip findViewById.
 */
package com.obtavan.gamesdk.activity.question;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.model.ShowImgModel;

class ViewHolder {
    final QTQusListActivity activity;

    public ViewHolder(QTQusListActivity activity) {
        this.activity = activity;
    }

    ImageView qt_img_q_user_face;
    ImageView qt_img_q_answer_best;
    ImageView qt_img_q_answer_solved;

    TextView qt_txt_q_content;

    FrameLayout qt_divider_q_answer;
    View qt_plate_q_answer;
    ImageView qt_img_q_answer_face;
    TextView qt_txt_q_numpraise;
    TextView qt_txt_q_answer_content;
    ImageView qt_img_q_answer_pic;

    TextView qt_txt_q_numclick;
    TextView qt_txt_q_numfav;
    LinearLayout qt_plate_q_praise;
    LinearLayout qt_plate_numfav;

    TextView qt_txt_q_numans;
    TextView qt_txt_q_numpoint;

    /**
     * Image URL and answer text for the answer picture, handed to mShowImgClick through the
     * picture's tag.
     */
    ShowImgModel mShowImgModel;
}
