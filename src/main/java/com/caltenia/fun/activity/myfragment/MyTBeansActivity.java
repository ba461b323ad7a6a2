/*
 * Shows the user's bean total and its history list, with links to recharge, a detail screen and a
 * help page. On every resume two requests go out: the total, tagged ARG_MY_POINT, and the first
 * page of the history, tagged ARG_TB_LIST. EventBus delivers their replies to getMyPoint and
 * getPointList while the activity is registered between onStart and onStop. The total is cached in
 * t_b_num so the detail screen can be opened with it. The help button loads a page in a WebView
 * whose address depends on the debug flag.
 */
package com.caltenia.fun.activity.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.adapter.PointDetailAdapter;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.common.WebViewActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.PointRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ConfigUtil;
import com.caltenia.fun.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的->我的芸豆
 */
public class MyTBeansActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MyTBeansActivity";

    private static final String ARG_MY_POINT = "ARG_MY_POINT";
    private static final String ARG_TB_LIST = "ARG_TB_LIST";

    @Id
    private View paddingView;
    @Id
    private TextView tvTBeansNum;
    @Id
    private TextView tvRightBtn;
    @Id
    private TextView tv_t_beans_detail;
    @Id
    private TextView tv_recharge;
    @Id
    private ListView lv_details;
    /**
     * Total from the last successful reply. It is 0 until one arrives and is passed to the detail
     * screen as ARG_TB_NUM.
     */
    private int t_b_num;

    @Override
    protected void onStart() {
        // Registration still happens before onResume fires the requests, so their replies find a
        // subscriber.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_t_beans);
        ToolBarUtil.setToolBar(this, true, R.string.rule, ToolBarUtil.TAG_TEXT);

        initView();
    }

    @Override
    protected void onResume() {
        PointRequest.get_point(ARG_MY_POINT);
        // An empty sequence and page 0 ask for the first page of history. No further pages are
        // requested by this screen.
        PointRequest.get_list("", 0,ARG_TB_LIST);
        super.onResume();
    }

    private void initView() {
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        tvRightBtn.setOnClickListener(this);
        tv_t_beans_detail.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_recharge:
                //充值
                startActivity(new Intent(this,TBeansRechargeActivity.class));
                break;
            case R.id.tv_t_beans_detail:
                //点击芸豆明细界面
                intent = new Intent(this,PointDetailActivity.class);
                intent.putExtra("ARG_TB_NUM",t_b_num);
                startActivity(intent);
                break;
            case R.id.tvRightBtn:
                //芸豆介绍
                String url;
                // The help page host follows the debug flag, so debug builds load a separate host.
                if (ConfigUtil.isDebug()) {
                    url = "https://debug.quizapp.example/front/point/help";
                } else {
                    url = "https://www.quizapp.example/front/point/help";
                }
                Intent intentHelp = new Intent(this, WebViewActivity.class);
                intentHelp.putExtra("ARG_URL", url);
                intentHelp.putExtra("ARG_TITLE", getResources().getString(R.string.t_beans_introduce));
                startActivity(intentHelp);
                break;
            default:
                break;
        }
    }

    @Subscriber(tag = ARG_MY_POINT)
    private void getMyPoint(BaseResponse<ResponseBean.MyIntegral> result) {
        // On failure a toast is shown, and the previous total and t_b_num are kept.
        if (result.result_code == ResponseCode.RESULT_OK) {
            tvTBeansNum.setText(String.valueOf(result.data.point));
            //保存芸豆值
            t_b_num = result.data.point;
        }else{
            CommonUtil.showToast(R.string.get_t_beans_fail,Toast.LENGTH_SHORT);
        }
    }

    @Subscriber(tag = ARG_TB_LIST)
    private void getPointList(BaseResponse<ResponseBean.PointDetail> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if(result.result_code == ResponseCode.RESULT_OK){
            // A new adapter is built for each successful reply, so the list shows exactly the
            // latest page. A failed reply leaves the old list in place.
            PointDetailAdapter mAdapter = new PointDetailAdapter(this);
            mAdapter.setData(result.data.point_list);
           lv_details.setAdapter(mAdapter);

        }
    }
}
