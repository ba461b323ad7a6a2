/*
 * Confirmation screen shown after a withdrawal succeeds. It sizes the status bar spacer and closes
 * when the return icon is tapped.
 */
package com.caltenia.fun.activity.myfragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

public class WithDrawFinishActivity extends BaseActivity {

    @Id
    private ImageView ivReturn;
    @Id
    private View paddingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw_finish);
        ToolBarUtil.setToolBar(this);
        // 透明状态／导航栏
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();
        // 返回
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The withdraw screen finishes itself right after starting this one, so going back
                // skips the form.
                finish();
            }
        });
    }
}
