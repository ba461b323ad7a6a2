/*
 * Lets the user choose between two kinds of match before publishing one. Each choice opens
 * PublishMatchActivity with an ARG_MATCH_TYPE extra holding the matching Constant value, then
 * finishes this screen, so going back from the publish screen skips it.
 */
package com.caltenia.fun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caltenia.fun.Constant;
import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

public class MatchTypeActivity extends BaseActivity implements View.OnClickListener {
    @Id private LinearLayout ll_any_time_join_match;
    @Id private LinearLayout ll_pk_match;
    @Id private View paddingView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_type);
        ToolBarUtil.setToolBar(this);
        initView();
    }

    private void initView() {
        // Runs after setContentView, so the @Id fields used here must already refer to the
        // layout's views.
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        ll_any_time_join_match.setOnClickListener(this);
        ll_pk_match.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pk_match:
                Intent pkIntent = new Intent(this, PublishMatchActivity.class);
                pkIntent.putExtra("ARG_MATCH_TYPE", Constant.ARG_PK_MATCH);
                startActivity(pkIntent);
                // finish removes this chooser from the back stack once the publish screen is
                // started.
                finish();
                break;

            case R.id.ll_any_time_join_match:
                Intent intent = new Intent(this, PublishMatchActivity.class);
                intent.putExtra("ARG_MATCH_TYPE", Constant.ARG_ANY_TIME_JOIN_MATCH);
                startActivity(intent);
                finish();
                break;
            // Only the two option rows have this activity as their click listener, so no other id
            // is expected here.
            default:
                break;
        }
    }
}
