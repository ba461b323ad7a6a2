/*
 * Full-screen image viewer over a path list passed in the intent, starting at a given index, with
 * an optional delete action in the toolbar. A delete removes the current page's entry from the
 * list and rebuilds all pages. Removing the last entry, or pressing Back, returns the remaining
 * list with RESULT_CODE_VIEW_IMG so the caller can replace its own list. Each page shows a URL
 * through CommonUtil.loadImage or a local file through Picasso.
 */
package com.caltenia.fun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.caltenia.fun.Constant;
import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 查看大图：Constant.IMG_LIST 的图片从 Constant.POSITION 开始翻看；ARG_DELETE_ICON 不为 1 时可删除当前图片，
 * 返回时以 Constant.RESULT_CODE_VIEW_IMG 带回剩下的图片列表。
 */
public class PlusImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Int extra: 1 shows the plain toolbar with no delete, while any other value, or no extra at
     * all, shows the delete text button.
     */
    public static final String ARG_DELETE_ICON = "ARG_DELETE_ICON";

    @Id
    private View paddingView;
    @Id
    private ViewPager vpImage;

    /**
     * Must be present in the intent, because getCount reads its size as soon as the adapter is
     * set.
     */
    private ArrayList<String> imgList;
    private ImagePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_image);
        // 1 hides the delete button (MatchNoticeFragment only views the notice pictures).
        if (1 == getIntent().getIntExtra(ARG_DELETE_ICON, 0)) {
            ToolBarUtil.setToolBar(this);
        } else {
            ToolBarUtil.setToolBar(this, true, R.string.delete, ToolBarUtil.TAG_TEXT);
        }
        init();
    }

    private void init() {
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        imgList = getIntent().getStringArrayListExtra(Constant.IMG_LIST);
        adapter = new ImagePagerAdapter();
        vpImage.setAdapter(adapter);
        // Set after the adapter so the index applies to a populated pager. ViewPager clamps an
        // index past the end to the last page.
        vpImage.setCurrentItem(getIntent().getIntExtra(Constant.POSITION, 0));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRightBtn:
                // 删除当前图片，删完最后一张即返回
                imgList.remove(vpImage.getCurrentItem());
                if (imgList.isEmpty()) {
                    // Reuses onBackPressed so the emptied list is still sent back as the result.
                    onBackPressed();
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(Constant.IMG_LIST, imgList);
        // The result is set before super.onBackPressed finishes the activity, so the caller gets
        // the list even when nothing was deleted.
        setResult(Constant.RESULT_CODE_VIEW_IMG, intent);
        super.onBackPressed();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView per page. The view itself is the page key that isViewFromObject
            // compares and destroyItem removes.
            ImageView imageView = new ImageView(PlusImageActivity.this);
            String path = imgList.get(position);
            // URLs (notice pictures) and local paths (pictures picked for publishing).
            if (CommonUtil.isUrl(path)) {
                CommonUtil.loadImage(imageView, path, "");
            } else {
                Picasso.with(PlusImageActivity.this).load(new File(path)).into(imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // After a delete every page is rebuilt.
            return POSITION_NONE;
        }
    }
}
