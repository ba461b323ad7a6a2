/*
 * Drives BindBankCardActivity against the server state reached through server(). The holder, ID,
 * card number and branch are typed into the form, and the bank is picked in a
 * ChooseCardGenreActivity child whose result WithdrawTest.child hands back. The next-step button
 * must enable only once all five are filled, whichever comes last. The first test also checks that
 * a bad ID number and a holder name with a digit are rejected with no intent started and no card
 * stored. It then checks that a valid form stores the card and moves on to WithDrawActivity with
 * the same balance extra.
 */
package com.caltenia.fun.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.BindBankCardActivity;
import com.caltenia.fun.activity.myfragment.ChooseCardGenreActivity;
import com.caltenia.fun.activity.myfragment.WithDrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apistub.WalletApi;

/** Bind a bank card (BindBankCardActivity, the bank from ChooseCardGenreActivity). */
@RunWith(RobolectricTestRunner.class)
public class BindBankCardTest extends WalletTestSupport {

    @Test
    public void bindBankCard() {
        newUser();
        // ARG_BALANCE is passed in so that the end of the test can check that the same 20.0 is
        // forwarded to WithDrawActivity.
        BindBankCardActivity b = start(BindBankCardActivity.class, intent(BindBankCardActivity.class).putExtra("ARG_BALANCE", 20.0));
        type(b, R.id.editCardHolder, "张三");
        assertFalse(b.findViewById(R.id.btn_next_step).isEnabled()); // the other fields are empty

        click(b, R.id.llCardGenre);
        WithdrawTest.child(b, ChooseCardGenreActivity.class, c -> {
            ListView banks = c.findViewById(R.id.lvBank);
            assertEquals(15, banks.getAdapter().getCount());
            // getView builds the row at position 11 of the 15, and clicking it must finish the
            // child with bank_code CMB; child() then delivers that result to b, which is why
            // tvCardGenre shows the bank name afterwards.
            banks.getAdapter().getView(11, null, banks).performClick();
            assertEquals("CMB", shadowOf(c).getResultIntent().getStringExtra("bank_code"));
        });
        assertEquals("招商银行", text(b, R.id.tvCardGenre));
        type(b, R.id.editIdentityId, "110105194912310021");
        type(b, R.id.editCardNumber, "6225880137706868");
        type(b, R.id.etBankOfDeposit, "招商银行北京分行");
        assertTrue(b.findViewById(R.id.btn_next_step).isEnabled());

        click(b, R.id.btn_next_step); // the ID number's check digit is wrong
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        type(b, R.id.editIdentityId, "11010519491231002X");
        type(b, R.id.editCardHolder, "张3");
        click(b, R.id.btn_next_step);
        assertEquals("持卡人姓名格式不正确", ShadowToast.getTextOfLatestToast());
        // Both rejections leave no started intent and no stored card, so validation happens before
        // any request.
        assertNull(next(b));
        assertNull(server().state().bankCards.get(uid));

        type(b, R.id.editCardHolder, "张三");
        click(b, R.id.btn_next_step);
        // Saving the card is asynchronous, so the test waits up to 10000 ms for the screen to
        // finish before it takes the started intent.
        idleUntil(b::isFinishing, 10000);
        Intent w = next(b);
        assertEquals(WithDrawActivity.class.getName(), w.getComponent().getClassName());
        assertEquals(20.0, w.getDoubleExtra("ARG_BALANCE", 0), 0.001);
        WalletApi.BankCard info = server().state().bankCards.get(uid);
        assertEquals("张三 招商银行 招商银行北京分行 11010519491231002X 6225880137706868",
                info.name + " " + info.bank_name + " " + info.card_type + " " + info.identity + " " + info.card_no);
    }

    @Test
    public void cardTypeChosenLastEnablesTheButton() {
        newUser();
        BindBankCardActivity b = start(BindBankCardActivity.class, intent(BindBankCardActivity.class));
        type(b, R.id.editCardHolder, "张三");
        type(b, R.id.editIdentityId, "11010519491231002X");
        type(b, R.id.editCardNumber, "6225880137706868");
        type(b, R.id.etBankOfDeposit, "招商银行北京分行");
        assertFalse(b.findViewById(R.id.btn_next_step).isEnabled()); // no card type yet

        click(b, R.id.llCardGenre);
        WithdrawTest.child(b, ChooseCardGenreActivity.class, c -> {
            ListView banks = c.findViewById(R.id.lvBank);
            banks.getAdapter().getView(11, null, banks).performClick();
        });
        assertTrue(b.findViewById(R.id.btn_next_step).isEnabled());
    }
}
