/*
 * Settings screen that shows the app's cache size, clears the cache, opens the about page and logs
 * out, all routed through one click handler that switches on the clicked view's id.
 */
package com.caltenia.fun.activity.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.AccountManager;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.manager.DataCleanManager;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

	@Id
	private View paddingView;
	@Id
	private LinearLayout llClearCache, llInteraction, llAboutTQ;
	@Id
	private TextView tvLogout, tvCacheNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ToolBarUtil.setToolBar(this);

		initView();
	}

	private void initView() {
		//设置paddingView的高度为状态栏高度
		ViewGroup.LayoutParams params = paddingView.getLayoutParams();
		// Sizes the spacer to the status bar height so the content starts below it.
		params.height = CommonUtil.getStatusBarHeight();

		llClearCache.setOnClickListener(this);
		llInteraction.setOnClickListener(this);
		llAboutTQ.setOnClickListener(this);
		tvLogout.setOnClickListener(this);

		// If reading the size throws, the cache label keeps the text it had from the layout.
		String cache = "";
		try {
			cache = DataCleanManager.getTotalCacheSize(this);
			tvCacheNum.setText(cache);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){

			case R.id.llClearCache:
				//清除缓存
				DataCleanManager.clearAllCache(this);
				// The size is read again after clearing. If that read throws, the label is set to
				// an empty string, and the success toast shows either way.
				String cache = "";
				try {
					cache = DataCleanManager.getTotalCacheSize(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				tvCacheNum.setText(cache);
				CommonUtil.showToast(R.string.clear_success,Toast.LENGTH_LONG);
				break;
			case R.id.llAboutTQ:
				Intent intent = new Intent(this,AboutAppActivity.class);
				startActivity(intent);
				break;

			case R.id.tvLogout:
				//退出登录
				AccountManager.logout(MyApplication.getInstance().getAccount(), null);
				break;
		}
	}
}
