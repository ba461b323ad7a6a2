/*
 * Shows a match result in a dialog that back presses and outside taps don't close: the current
 * user's avatar, a title, a rank and an award, with buttons to close, open the match list or open
 * the award ranking. The text views are looked up in onCreate, which Dialog runs during the first
 * show(), so setTitle, setRank and setAward work only after showDialog returns. setMatchId must be
 * called before the award button is tapped, because its value is read when that intent is built.
 */
package com.caltenia.fun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.User;
import com.caltenia.fun.activity.AllMatchActivity;
import com.caltenia.fun.activity.AnyTimeMatchAwardRankActivity;
import com.caltenia.fun.util.CommonUtil;

public class AnyTimeMatchResultDialog extends Dialog {
    private Long matchId;
    private TextView tv_match_title,tv_rank,tv_award;
    public void setMatchId(Long matchId) {
        this.matchId = matchId;
    }

    /**
     * Overloads Dialog's setTitle(CharSequence) for String arguments and writes into the layout's
     * title view rather than the window title.
     */
    public void setTitle(String title) {
        tv_match_title.setText(title);
    }

    public void setRank(String rank) {
        // The label resource text is followed directly by the value, with no separator added.
        tv_rank.setText(getContext().getResources().getString(R.string.rank_colon) + rank);
    }

    public void setAward(String award) {
        tv_award.setText(getContext().getResources().getString(R.string.award_colon) + award);
    }

    public AnyTimeMatchResultDialog(@NonNull Context context) {
        super(context);
    }

    public static AnyTimeMatchResultDialog showDialog(Context context) {
        AnyTimeMatchResultDialog tipDialog = new AnyTimeMatchResultDialog(context);
        tipDialog.show();
        // Set right after show(), so only the cancel icon and the two action buttons can dismiss
        // the dialog.
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        return tipDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_any_time_match_result);

        ImageView iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        RoundedImageView ivUserPhoto = (RoundedImageView) findViewById(R.id.ivUserPhoto);
        User user = MyApplication.getInstance().getAccount().getCurrentUser();
        CommonUtil.loadImage(ivUserPhoto,user.getAvatar(),"");

        tv_match_title = (TextView) findViewById(R.id.tv_match_title);
        tv_rank  = (TextView) findViewById(R.id.tv_rank);
        tv_award  = (TextView) findViewById(R.id.tv_award);

        //查看试题
        ImageView iv_check_question = (ImageView) findViewById(R.id.iv_check_question);
        iv_check_question.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), AllMatchActivity.class));
                dismiss();
            }
        });

        ImageView iv_check_award = (ImageView) findViewById(R.id.iv_check_award);
        iv_check_award.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(getContext(), AnyTimeMatchAwardRankActivity.class);
                // A boxed Long picks the Serializable overload of putExtra; if setMatchId was
                // never called, null is stored.
                intent.putExtra("ARG_MATCH_ID",matchId);
                getContext().startActivity(intent);
                dismiss();
            }
        });
    }

}
