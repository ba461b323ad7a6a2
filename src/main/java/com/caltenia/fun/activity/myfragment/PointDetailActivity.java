/*
 * Lists the current user's point records a page at a time, beneath a header with the user's
 * avatar, name and a total passed in by the caller. Requests go out through PointRequest, and the
 * answers come back over EventBus to getPointList while the activity is started. Pulling down
 * starts again from page 0; pulling up asks for the page after the last answer, using the sequence
 * it returned.
 */
package com.caltenia.fun.activity.myfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.User;
import com.caltenia.fun.adapter.PointDetailAdapter;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.PointRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.refresh.PullToRefreshBase;
import com.caltenia.fun.refresh.PullToRefreshListView;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PointDetailActivity extends BaseActivity {
	private static final String TAG = PointDetailActivity.class.getSimpleName();
	private static final String ARG_POINT_DETAIL = "ARG_POINT_DETAIL";

	/**
	 * Intent extra key for the total shown in the header; the value is shown as given, not
	 * computed from the list.
	 */
	public static final String ARG_TB_NUM = "ARG_TB_NUM";
	@Extra(name = ARG_TB_NUM)
	private int t_b_num;

	@Id
	private View paddingView;
	@Id
	private TextView tv_name,tv_total_t_beans;
	@Id
	private RoundedImageView ivUserPhoto;
	@Id
	private PullToRefreshListView lvDetailList;
	@Id
	private ImageView ivReturn;

	private PointDetailAdapter mAdapter;
	/**
	 * Paging cursor from the last successful answer; initData resets both values to the first
	 * page.
	 */
	private String sequence = "";
	private int mPage = 0;
	private ListView mActualListView;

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
		setContentView(R.layout.activity_point_detail);
		ToolBarUtil.setToolBar(this);
		ViewGroup.LayoutParams params = paddingView.getLayoutParams();
		params.height = CommonUtil.getStatusBarHeight();
		ivReturn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_close));

		// Both pull directions are on: a pull down reloads from page 0, and a pull up loads the
		// next page.
		lvDetailList.setMode(PullToRefreshBase.Mode.BOTH);
		lvDetailList.setOnRefreshListener(mOnRefreshListener2);
		mActualListView = lvDetailList.getRefreshableView();
		// The header shows the account's current user, not a user passed in by the caller.
		User user = MyApplication.getInstance().getAccount().getCurrentUser();
		CommonUtil.loadImage(ivUserPhoto, user.getAvatar(), "");
		tv_name.setText(user.getName());
		tv_total_t_beans.setText(String.valueOf(t_b_num));
	}

	@Override
	public void onResume() {
		// Every resume reloads from page 0, which replaces the list.
		initData();
		super.onResume();
	}

	private void initData() {
		sequence = "";
		mPage = 0;
		getData(sequence, mPage);
	}

	/**
	 * 获取数据
	 */
	private void getData(String sequence,int mPage){
		PointRequest.get_list(sequence,mPage,ARG_POINT_DETAIL);
	}

	@Subscriber(tag = ARG_POINT_DETAIL)
	private void getPointList(BaseResponse<ResponseBean.PointDetail> result) {
		Log.d(TAG, "resultCode = " + result.result_code);
		if (result.result_code == ResponseCode.RESULT_OK) {
			sequence = result.data.sequence;
			mPage = result.data.page;
			// Page 0 or a forced refresh replaces the rows, and any other page is appended; e.g. a
			// pull-up answer with page 1 and no force flag adds to the list.
			if(result.data.page == 0){
				updateListView(true,result.data.point_list);
			}else{
				if(result.data.is_force_refresh){ //强制刷新时重新设置列表数据
					updateListView(true,result.data.point_list);
				}else{
					updateListView(false,result.data.point_list);
				}
			}
		}

		// Runs whatever the result, so the refresh indicator stops even on failure.
		lvDetailList.setMode(PullToRefreshBase.Mode.BOTH);
		lvDetailList.onRefreshComplete();

	}

	private void updateListView(boolean isRefresh, ArrayList<ResponseBean.PointDetailInfo> pointList) {
		// The adapter is built once; a refresh resets its rows and sets it on the list again.
		if(mAdapter == null){
			mAdapter = new PointDetailAdapter(PointDetailActivity.this);
		}
		if(isRefresh){
			mAdapter.setData(pointList);
			mActualListView.setAdapter(mAdapter);

		}else{
			mAdapter.addData(pointList);
		}
	}


	/**
	 * 下拉上拉刷新接口回调
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			initData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			getData(sequence,mPage+1);
		}


	};
}
