/*
 * Checks where StartApp.launch ends for each login state. With no saved user it stops at
 * GuideLoginActivity. After login it stops at MainActivity, showing page 0 as a resumed
 * HomePageFragment.
 */
package com.caltenia.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.caltenia.fun.fragment.HomePageFragment;
import com.caltenia.fun.login.GuideLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: the launcher leads a logged-out user to the guide screen, a logged-in one to the home tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ApiTestSupport {

    @Test
    public void loggedOutStartReachesTheGuideScreen() throws Exception {
        assertEquals(GuideLoginActivity.class, StartApp.launch().getClass());
    }

    @Test
    public void loggedInStartReachesTheHomeTab() throws Exception {
        // The user is logged in and saved before launch, so the start screens see a session.
        login(newMobile());
        Activity screen = StartApp.launch();
        assertEquals(MainActivity.class, screen.getClass());
        ViewPager pages = (ViewPager) screen.findViewById(R.id.vpContent);
        assertEquals(0, pages.getCurrentItem());
        // FragmentPagerAdapter tags its page fragments "android:switcher:<pager id>:<position>"
        Fragment shown = ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpContent + ":0");
        assertTrue(shown instanceof HomePageFragment);
        // isResumed confirms the first page's fragment reached the resumed state, not merely that
        // it was created.
        assertTrue(shown.isResumed());
    }
}
