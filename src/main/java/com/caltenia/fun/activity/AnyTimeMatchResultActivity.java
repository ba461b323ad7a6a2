/*
 * Shows a player's result after a match: counts of answered and unanswered questions, rank and
 * time taken. onCreate shows a loading dialog, and each onResume requests the result with a tag.
 * The @Subscriber method, registered between onStart and onStop, receives the response and fills
 * the views. A non-OK response schedules the same request again one second later. The point extra
 * decides whether the revive button appears. The revive and rank buttons open the match detail or
 * the award ranking screen and close this one.
 */
package com.caltenia.fun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.annotation.AnnotationUtil;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/*
 * 随机赛赛后获得成绩界面
 */
public class AnyTimeMatchResultActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AnyTimeMatchResultActivity";
    public static final String ARG_MATCH_ID = "ARG_MATCH_ID";
    private static final String ARG_ANY_TIME_MATCH_RESULT = "ARG_ANY_TIME_MATCH_RESULT";//获取随机赛答题比赛结果
    public static final String ARG_POINT = "ARG_POINT";

    /**
     * Read from the launching Intent; a positive value makes the revive button visible in init.
     */
    @Extra(name = ARG_POINT)
    private int point;
    @Id
    private TextView tv_right_num, tv_wrong_num, tv_rank, tv_time_consuming;
    @Id
    private ImageView iv_revive, iv_check_rank;

    @Id
    private ImageView ivReturn;
    @Id
    private View paddingView;

    @Extra(name = ARG_MATCH_ID)
    private Long match_id;

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_any_time_match_result);
        AnnotationUtil.initAnnotation(this);
        ToolBarUtil.addSwipeBack(this);
        init();
        // The dialog is hidden only when an OK result arrives, so it stays up through the retries.
        showLoadingDialog(R.string.loading_match_result);

    }

    //获取比赛结果
    @Override
    protected void onResume() {
        // Sent on every resume; EventBus registration already happened in onStart, so the reply
        // can reach the subscriber.
        MatchRequest.competitionResult(match_id, ARG_ANY_TIME_MATCH_RESULT);
        super.onResume();
    }

    private void init() {
        //状态栏
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();
        // A point of 0 or less hides the revive button.
        if (point > 0) {
            iv_revive.setVisibility(ImageView.VISIBLE);
        } else {
            iv_revive.setVisibility(ImageView.GONE);
        }
        ivReturn.setOnClickListener(this);
        iv_revive.setOnClickListener(this);
        iv_check_rank.setOnClickListener(this);
    }

    @Subscriber(tag = ARG_ANY_TIME_MATCH_RESULT)
    private void competitionResult(BaseResponse<ResponseBean.CompetitionResult> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            hideLoadingDialog();
            tv_right_num.setText(String.valueOf(result.data.answer));
            tv_wrong_num.setText(String.valueOf(result.data.unanswer));
            // A rank of 0 shows the not-on-award-list text instead of a number.
            if (result.data.rank == 0) {
                tv_rank.setText(getResources().getString(R.string.rank_colon)+getResources().getString(R.string.not_on_award_list));
            } else {
                tv_rank.setText(getResources().getString(R.string.rank_colon)+String.valueOf(result.data.rank));
            }
            tv_time_consuming.setText(result.data.time);
        } else {
            //重新获取比赛结果
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MatchRequest.competitionResult(match_id, ARG_ANY_TIME_MATCH_RESULT);

                }

            }, 1000);
        }
    }

    /**
     * 视图点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivReturn:
                this.finish();
                break;
            case R.id.iv_revive:
                //复活
                Intent intentDetail = new Intent(this, MatchDetailActivity.class);
                // The key string is equal to AnyTimeMatchAwardRankActivity.ARG_MATCH_ID, so the
                // target's @Extra field receives match_id.
                intentDetail.putExtra(ARG_MATCH_ID, match_id);
                this.startActivity(intentDetail);
                // Finishing removes this result screen from the back stack, so going back from the
                // detail screen does not return here.
                this.finish();
                break;
            case R.id.iv_check_rank:
                // 查看排名
                Intent intent = new Intent(this, AnyTimeMatchAwardRankActivity.class);
                intent.putExtra(ARG_MATCH_ID, match_id);
                this.startActivity(intent);
                // As with revive, the result screen closes once the ranking screen opens.
                this.finish();
                break;
            default:
                break;
        }
    }

}
