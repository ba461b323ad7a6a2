/*
 * Shows the mobile number passed in ARG_MOBILE and lets the user replace it through
 * BindMobileActivity. onCreate fills the view and starts the bind screen for a result.
 * onActivityResult takes the new number that screen returns under the same ARG_MOBILE key and
 * passes it back to this activity's own caller with RESULT_OK before closing, so the caller gets
 * the updated number in one hop.
 */
package com.caltenia.fun.activity.myfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.LogUtil;
import com.caltenia.fun.util.ToolBarUtil;

public class BoundMobileActivity extends BaseActivity {
    public static final String ARG_MOBILE = "ARG_MOBILE";

    @Id
    private View paddingView;
    @Id
    private TextView tvMobile, tvEditMobile;

    /**
     * Request code that ties the BindMobileActivity launch to its branch in onActivityResult.
     */
    private static final int ARG_BIND_MOBILE = 0;

    @Extra(name = ARG_MOBILE)
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_mobile);

        ToolBarUtil.setToolBar(this);

        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        // Sizes the spacer view to the status bar height by changing its existing params object in
        // place.
        params.height = CommonUtil.getStatusBarHeight();

        tvMobile.setText(mobile);

        tvEditMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BoundMobileActivity.this, BindMobileActivity.class);
                startActivityForResult(intent, ARG_BIND_MOBILE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
        // A cancelled or data-less return is ignored and this screen stays open; only RESULT_OK
        // for the bind request closes it.
        if (data != null) {
            switch (requestCode) {
                case ARG_BIND_MOBILE:
                    if (Activity.RESULT_OK == resultCode) {
                        String mobile = data.getStringExtra(ARG_MOBILE);
                        Intent intent = new Intent();
                        intent.putExtra(BoundMobileActivity.ARG_MOBILE, mobile);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
