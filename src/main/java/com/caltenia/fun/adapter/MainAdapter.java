/*
 * Supplies the four pages of a main ViewPager: HomePageFragment at 0, BlankFragment pages at 1 and
 * 2, and MyFragment at 3. Pages are removed rather than detached when they leave the pager, and
 * getItemPosition marks every page as changed, so pages are rebuilt instead of kept.
 */
package com.caltenia.fun.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.caltenia.fun.fragment.BlankFragment;
import com.caltenia.fun.fragment.HomePageFragment;
import com.caltenia.fun.fragment.MyFragment;

/**
 * Main适配器
 */

public class MainAdapter extends FragmentPagerAdapter {
    private FragmentManager manager;

    public MainAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.manager = fragmentManager;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = HomePageFragment.newInstance();
                break;
            case 1:
                fragment = BlankFragment.newInstance();
                break;
            case 2:
                fragment = BlankFragment.newInstance();
                break;
            case 3:
                fragment = MyFragment.getInstance();
                break;
        }
        return fragment;
    }

    /**左右滑动时候重新创建Fragment*/
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment == null) {
            fragment = getItem(position);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the fragment from the manager in its own committed transaction, where the base
        // class would only detach it. Returning to the page makes instantiateItem create it again
        // through getItem.
        manager.beginTransaction().remove((Fragment) object).commit();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
