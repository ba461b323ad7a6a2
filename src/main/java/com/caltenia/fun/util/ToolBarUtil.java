/*
 * Sets up the custom toolbar at R.id.toolbar in an activity's layout: the title TextView gets the
 * activity's manifest label and is centred on the screen, the back image calls onBackPressed, and
 * the toolbar becomes the support action bar with its built-in title and home icon hidden. The
 * four-argument overload can also show either a text button or an image button on the right. After
 * the toolbar is set up, AnnotationUtil.initAnnotation runs on the activity, and BaseActivity
 * subclasses can get swipe-to-go-back through addSwipeBack.
 */
package com.caltenia.fun.util;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.annotation.AnnotationUtil;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.view.swipeback.SwipeBackLayout;
import com.caltenia.fun.view.swipeback.Utils;

public class ToolBarUtil {

    /**
     * Type values for setToolBar's last argument; any other value leaves both right-hand buttons
     * unchanged.
     */
    public static final int TAG_TEXT = 0x001;
    public static final int TAG_IMG = 0x002;


    public static void setToolBar(final AppCompatActivity activity) {
        Toolbar toolBar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The title comes from the manifest label via AppUtil.getActivityLabel and is centred
        // before the toolbar is handed to the action bar.
        ToolBarUtil.setTitle(activity, AppUtil.getActivityLabel(activity));
        ImageView ivReturn = (ImageView) toolBar.findViewById(R.id.ivReturn);
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        activity.setSupportActionBar(toolBar);
        // Hiding the action bar's own title and home views leaves only the custom tvTitle and
        // ivReturn visible.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        AnnotationUtil.initAnnotation(activity);
        // This overload always adds swipe-back for BaseActivity subclasses.
        if (activity instanceof BaseActivity) {
        	addSwipeBack(activity);
        }
    }

    /**
     * @param activity
     * @param isSwipeBack 是否启用滑动返回
     * @param rightText  ToolBar 上面的 resource
     * @param type       ToolBar 上面的TextView还是ImgView
     */
    public static void setToolBar(final AppCompatActivity activity, boolean isSwipeBack, int rightText, int type) {
        Toolbar toolBar = (Toolbar) activity.findViewById(R.id.toolbar);
        ToolBarUtil.setTitle(activity, AppUtil.getActivityLabel(activity));
        // rightText is a string resource for TAG_TEXT and a drawable resource for TAG_IMG; a value
        // of 0 or less skips both branches, leaving the right buttons as they are in the layout.
        if (type == TAG_TEXT) {
            if (rightText > 0) {
                TextView tvRightBtn = (TextView) toolBar.findViewById(R.id.tvRightBtn);
                tvRightBtn.setVisibility(View.VISIBLE);
                tvRightBtn.setText(activity.getString(rightText));
                // Clicks reach the activity only if it implements View.OnClickListener; otherwise
                // the button is shown but gets no listener here.
                if (activity instanceof View.OnClickListener) {
                    tvRightBtn.setOnClickListener((View.OnClickListener) activity);
                }
                ImageView imgRightBtn = (ImageView) toolBar.findViewById(R.id.ivRightBtn);
                imgRightBtn.setVisibility(View.GONE);
            }

        } else if (type == TAG_IMG) {
            if (rightText > 0) {
                ImageView imgRightBtn = (ImageView) toolBar.findViewById(R.id.ivRightBtn);
                imgRightBtn.setVisibility(View.VISIBLE);
                imgRightBtn.setImageResource(rightText);
                if (activity instanceof View.OnClickListener) {
                    imgRightBtn.setOnClickListener((View.OnClickListener) activity);
                }
                TextView tvRightBtn = (TextView) toolBar.findViewById(R.id.tvRightBtn);
                tvRightBtn.setVisibility(View.GONE);
            }

        }
        ImageView ivReturn = (ImageView) toolBar.findViewById(R.id.ivReturn);
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        activity.setSupportActionBar(toolBar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        AnnotationUtil.initAnnotation(activity);
        // Unlike the single-argument overload, swipe-back is added only when isSwipeBack is true.
        if (activity instanceof BaseActivity && isSwipeBack) {
        	ToolBarUtil.addSwipeBack(activity);
        }
    }


    public static void addSwipeBack(final AppCompatActivity activity) {
        // Clears the window background so the layer behind the activity is not covered by an
        // opaque fill.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).getSwipeBack().addSwipeListener(new SwipeBackLayout.SwipeListener() {
                @Override
                public void onScrollStateChange(int state, float scrollPercent) {
                }

                @Override
                public void onEdgeTouch(int edgeFlag) {
                    // Touching the swipe edge converts the activity to translucent through the
                    // swipeback Utils helper.
                    Utils.convertActivityToTranslucent(activity);
                }

                @Override
                public void onScrollOverThreshold() {
                }
            });
            ((BaseActivity)activity).getSwipeBack().attachToActivity(activity);
        }
    }

    public static void setTitle(AppCompatActivity activity, String title) {
        Toolbar toolBar = (Toolbar) activity.findViewById(R.id.toolbar); // 取得 ToolBar 物件
        TextView tvTitle = (TextView) toolBar.findViewById(R.id.tvTitle);
        // A missing tvTitle is tolerated here, unlike the int overload, which assumes the view
        // exists.
        if (tvTitle != null) {
            tvTitle.setText(title);
            ToolBarUtil.setTitleInCenter(activity, tvTitle);
        }
    }

    public static void setTitle(AppCompatActivity activity , int title) {
        Toolbar toolBar = (Toolbar) activity.findViewById(R.id.toolbar); // 取得 ToolBar 物件
        TextView tvTitle = (TextView) toolBar.findViewById(R.id.tvTitle);
        // title is a string resource id.
        tvTitle.setText(activity.getString(title));
        ToolBarUtil.setTitleInCenter(activity, tvTitle);
    }

    private static void setTitleInCenter(AppCompatActivity activity, TextView tvTitle) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // UNSPECIFIED specs let the TextView report the width its text needs, with no limit from a
        // parent.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tvTitle.measure(width, height);
        tvTitle.getMeasuredHeight();
        int w = tvTitle.getMeasuredWidth();
        // Requires tvTitle to sit in a RelativeLayout, since its params are cast to
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvTitle
                .getLayoutParams();
        // Centres against the full screen width, not the toolbar: a 1080-pixel screen and a
        // 300-pixel title give a left margin of 540 − 150 = 390.
        lp.leftMargin = screenWidth / 2 - w / 2;
        tvTitle.setLayoutParams(lp);
    }

}
