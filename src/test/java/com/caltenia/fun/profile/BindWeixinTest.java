/*
 * Binds WeChat from the profile screen and rebinds it from the withdraw screen, checking the
 * server's user records and the local account after each WeChat answer. A fresh openid binds at
 * once. An openid held by another account is not bound on the first answer. Instead a confirm
 * dialog appears on return, and confirming asks WeChat again, moves the binding, clears the static
 * rebind flag and disables the account button.
 */
package com.caltenia.fun.profile;

import static com.caltenia.fun.profile.EditProfileTest.me;
import static com.caltenia.fun.profile.EditProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.UserProfileActivity;
import com.caltenia.fun.activity.myfragment.WithDrawActivity;
import com.caltenia.fun.network.ResponseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.State;

/** Bind or rebind WeChat from UserProfileActivity and WithDrawActivity; WeChat answers through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class BindWeixinTest extends ScreenTestSupport {

    @Test
    public void profileBindsWeixin() {
        String mobile = newMobile();
        login(mobile);
        State.User u = server().state().userByMobile(mobile);
        UserProfileActivity profile = open(UserProfileActivity.class, null);
        assertEquals("未绑定", text(profile, R.id.tvBindWX));

        profile.findViewById(R.id.llBindWX).performClick();
        // "o" plus a fresh mobile gives an openid no other account here holds.
        String openid = "o" + newMobile();
        weixinAnswers(profile, openid);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(u.is_weixin_binded);
        assertEquals(openid, u.weixin_openid);

        // The label changes only after the screen comes back to the foreground.
        comeBack(profile);
        assertEquals("已绑定", text(profile, R.id.tvBindWX));
        assertTrue(me().is_weixin_binded());
    }

    @Test
    public void weixinOfAnotherAccountIsRebound() {
        String mobile = newMobile();
        login(mobile);
        State.User u = server().state().userByMobile(mobile);
        State.User other = server().state().newUser();
        String openid = "o" + newMobile();
        other.weixin_openid = openid;
        other.is_weixin_binded = true;
        WithDrawActivity withDraw = open(WithDrawActivity.class, new Intent().putExtra(WithDrawActivity.ARG_BALANCE, 0.0));

        withDraw.findViewById(R.id.tvAmendAccount).performClick();
        weixinAnswers(withDraw, openid);
        // The first answer does not bind an openid that another account holds.
        assertFalse(u.is_weixin_binded);
        comeBack(withDraw);
        // The rebind question appears only after the screen comes back.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("该微信已绑定其他账号，是否改绑到当前账号？", ((TextView) ask.findViewById(R.id.tvDescription)).getText().toString());

        ask.findViewById(R.id.tvConfirm).performClick();
        // Confirming asks WeChat a second time, and that answer performs the rebind.
        weixinAnswers(withDraw, openid);
        assertTrue(u.is_weixin_binded);
        assertEquals(openid, u.weixin_openid);
        assertFalse(other.is_weixin_binded);
        // The static ResponseBean.isRebindingWeiXin flag ends up null after the rebind.
        assertNull(ResponseBean.isRebindingWeiXin);
        comeBack(withDraw);
        assertEquals("已绑定", text(withDraw, R.id.tvAmendAccount));
        // Once bound, the account button shows 已绑定 and no longer takes taps.
        assertFalse(withDraw.findViewById(R.id.tvAmendAccount).isEnabled());
    }
}
