/*
 * Runs a three-slide intro pager whose pages fade as they move off centre, with a dot indicator.
 * Swiping to a slide swaps the title and explanation text for that slide. Below the pager are two
 * login entries: ll_wx_login shows a loading dialog and starts login through WxPresenter, and
 * ll_mobile_login opens LoginActivity. LoginPagerAdapter builds one LoginPageFragment per image
 * resource; each fragment keeps its image id in its arguments and draws it with Picasso. The
 * loading dialog is dismissed in onRestart, when the activity comes back to the front after being
 * stopped.
 */
package com.caltenia.fun.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.dialog.LoadingDialog;
import com.caltenia.fun.wxapi.WxPresenter;
import com.viewpagerindicator.CirclePageIndicator;

public class GuideLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle, tvExplain;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_login);

        initView();
    }

    private void initView() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        tvTitle= (TextView) findViewById(R.id.tvTitle);
        tvExplain= (TextView) findViewById(R.id.tvExplain);

        // 初始化ViewPager
        pager.setCurrentItem(0);
        // There are exactly three slides, so a limit of 3 keeps every slide fragment alive rather
        // than recreating it on swipe.
        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float MIN_ALPHA = 0.5f;
                // alpha = ||position| - 1|, then clamped to at least 0.5. For example, position 0
                // gives 1 (fully opaque), 0.25 gives 0.75, and ±1 gives 0, which the clamp raises
                // to 0.5.
                float alpha = Math.abs(Math.abs(position) - 1);
                alpha = alpha < MIN_ALPHA ? MIN_ALPHA : alpha;
                page.setAlpha(alpha);
            }
        });
        LoginPagerAdapter bannerAdapter = new LoginPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(bannerAdapter);

        indicator.setViewPager(pager);
        // Page changes are received through the indicator, registered after setViewPager, rather
        // than on the pager directly.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // ViewPager does not fire onPageSelected for the starting page, so page 0 shows
                // whatever text the views hold until the user swipes. Positions outside 0–2 leave
                // the text unchanged.
                switch (position){
                    case 0:
                        tvTitle.setText(getResources().getString(R.string.guide_one_title));
                        tvExplain.setText(getResources().getString(R.string.guide_one_explain));
                        break;
                    case 1:
                        tvTitle.setText(getResources().getString(R.string.guide_two_title));
                        tvExplain.setText(getResources().getString(R.string.guide_two_explain));
                        break;
                    case 2:
                        tvTitle.setText(getResources().getString(R.string.guide_three_title));
                        tvExplain.setText(getResources().getString(R.string.guide_three_explain));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        LinearLayout ll_wx_login = (LinearLayout) findViewById(R.id.ll_wx_login);
        ll_wx_login.setOnClickListener(this);
        LinearLayout ll_mobile_login = (LinearLayout) findViewById(R.id.ll_mobile_login);
        ll_mobile_login.setOnClickListener(this);
    }

    public class LoginPagerAdapter extends FragmentStatePagerAdapter {
        private final int[] mSlideSrcImages = {R.mipmap.guide_one, R.mipmap.guide_two, R.mipmap.guide_three};

        public LoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions 0 to getCount() - 1, so the array index stays in
            // range.
            return LoginPageFragment.newInstance(mSlideSrcImages[position]);
        }

        @Override
        public int getCount() {
            return mSlideSrcImages.length;
        }

        /**
         * Left empty on purpose: saved fragment states are ignored when the activity is recreated,
         * and getItem builds fresh fragments instead.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_wx_login:
                // The dialog is shown before the install check, so the not-installed branch below
                // must dismiss it again.
                showLoadingDialog();
                WxPresenter wxPresenter=new WxPresenter(this);
                if (wxPresenter.isWXAppInstalled()) {
                    wxPresenter.login(false);
                }else {
                    Toast.makeText(this, R.string.install_wx,Toast.LENGTH_LONG).show();
                    // Non-null here because showLoadingDialog ran just above.
                    mLoadingDialog.dismiss();
                }
                break;
            case R.id.ll_mobile_login:
                startActivity(new Intent(GuideLoginActivity.this,LoginActivity.class));
                break;
        }
    }

    private void showLoadingDialog() {
        // Each call creates a new dialog and replaces the reference, so onRestart only dismisses
        // the most recent one.
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
        mLoadingDialog.setTipInfo(getResources().getString(R.string.start_wx));
        mLoadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The field is null until the Wx entry has been tapped at least once.
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }


    /**
     * Static, with a public no-argument constructor, so the framework can recreate it; the image
     * id travels in the arguments Bundle, not in the constructor.
     */
    public static class LoginPageFragment extends Fragment {
        private static final String ARG_IMAGE_ID = "image_id";
        private int mImageId;

        public LoginPageFragment() {
        }

        public static LoginPageFragment newInstance(int imageID) {
            LoginPageFragment fragment = new LoginPageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_IMAGE_ID, imageID);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments, mImageId stays 0.
            if (getArguments() != null) {
                mImageId = getArguments().getInt(ARG_IMAGE_ID);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_slide, container, false);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.slide);
            // fit() waits until the ImageView has been measured, then scales the image to its size
            // with centre cropping.
            Picasso.with(MyApplication.getInstance()).load(mImageId).fit().centerCrop().into(imageView);
            return rootView;
        }
    }
}
