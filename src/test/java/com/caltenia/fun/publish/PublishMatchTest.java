/*
 * Drives PublishMatchActivity, opened from MatchTypeActivity, through full publishes, field
 * validation, draft keeping and upload failures. It also covers the area picker and the start-time
 * DatePickDialog, checking both the screen's toasts and the match the server stored. Helpers stand
 * in for user input on dialogs and pickers. pickRepository retries until the repository list has
 * loaded, and pickPicture answers the picture picker with a freshly written PNG. drag and pickArea
 * move the area pickers with touch events, and onDay shifts the default time zone so
 * date-dependent checks run on a chosen day of the month. All work runs on Robolectric's main
 * looper, which is idled explicitly after each UI step whose effect is posted.
 */
package com.caltenia.fun.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.caltenia.fun.Constant;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.ApplyAndPayActivity;
import com.caltenia.fun.activity.PublishMatchActivity;
import com.caltenia.fun.dialog.DatePickDialog;
import com.caltenia.fun.dialog.city.ScrollerNumberPicker;
import com.caltenia.fun.view.wheel.DateNumericAdapter;
import com.caltenia.fun.view.wheel.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.Model;
import apistub.UploadApi;

/** Publish a PK match and an any-time match from the release tab's MatchTypeActivity. */
@RunWith(RobolectricTestRunner.class)
public class PublishMatchTest extends PublishSupport {

    /**
     * Resolves a string resource so it can be compared with ShadowToast's latest text.
     */
    private static String toast(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** the question repository row at position, once the list has come (an empty sheet is closed again) */
    private static void pickRepository(Activity a, int position) {
        // Every attempt reopens the sheet, so the list is read afresh once the repository request
        // has answered.
        idleUntil(() -> {
            a.findViewById(R.id.llSelectQuestionLibrary).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ListView list = d.findViewById(R.id.lv_depot);
            // More than one row counts as loaded, and the click's true result ends the wait; with
            // one row or none the sheet is dismissed and the next poll opens it again.
            if (list.getAdapter().getCount() > 1) return list.performItemClick(null, position, position);
            d.dismiss();
            return false;
        }, 10000);
    }

    /** the grid's add cell opens the picture picker; it answers with one small picture */
    private static void pickPicture(Activity a) throws Exception {
        // Idling runs posted layout work so the grid has its child cells before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = a.findViewById(R.id.gridView);
        // The add cell is the last child; with no picture yet it is the only one, at index 0.
        int last = grid.getChildCount() - 1;
        grid.performItemClick(grid.getChildAt(last), last, last);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The picker's start also sits in the queue of plain started activities; taking it off
        // keeps publish(), which waits for a next started activity, and later
        // getNextStartedActivity calls from seeing the picker instead of the pay screen.
        shadowOf(a).getNextStartedActivity();
        File f = new File(a.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8×8 ARGB bitmap compressed to PNG gives a real, tiny image file;
            // try-with-resources closes it before the result is delivered.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries a file Uri, the way a gallery answer would.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void pkMatchWithPictureAsksToPayAndStaysUnpaid() throws Exception {
        login(newMobile());
        PublishMatchActivity a = openForm(R.id.ll_pk_match);
        fill(a, "周末PK赛", "100");
        type(a, R.id.edit_is_open, "123456");
        a.findViewById(R.id.llSelectArea).performClick();
        // The city picker fragment is added through a posted transaction, so the looper is idled
        // before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment city = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("cityPicker");
        // Finish without dragging accepts the pickers' default entries, which must still give a
        // non-empty area text.
        city.getView().findViewById(R.id.btnFinish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(text(a, R.id.tvSelectArea).isEmpty());
        // Row 1 is the repository labelled 体育常识, whose questions are later checked to carry
        // repos_id 2.
        pickRepository(a, 1);
        assertEquals("体育常识", text(a, R.id.tvSelectQuestionLibrary));
        pickPicture(a);

        publish(a);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(ApplyAndPayActivity.class.getName(), pay.getComponent().getClassName());
        // ARG_MONEY equals the typed prize, and ARG_ORDER_ID names the server order tied to the
        // new match.
        assertEquals("100", pay.getStringExtra("ARG_MONEY"));
        Model.Match m = lastMatch();
        assertEquals(m.id, server().state().model.orders.get(pay.getStringExtra("ARG_ORDER_ID")).match_id);
        assertEquals(Model.TYPE_PK, m.type);
        assertEquals("周末PK赛", m.title);
        assertEquals(Model.STATUS_UNPAID, m.status);
        // A non-empty password in edit_is_open makes the match private; the free test leaves it
        // empty and gets a public match.
        assertTrue(m.is_private);
        // A prize of 100 with the 20 typed by fill splits into 80.00 for the first award and 20.00
        // for the second.
        assertEquals("80.00", m.award_list.get(0).value);
        assertEquals("20.00", m.award_list.get(1).value);
        // fill picked a year ahead, so the start time lies in the future.
        assertTrue(m.start_millis > System.currentTimeMillis());
        assertEquals(3, m.question_ids.size());
        for (long q : m.question_ids) assertEquals(2, server().state().model.questions.get(q).repos_id);
        // The first notice entry is the text; the picture's entry has type "1" and its uploaded
        // URL at index 1, which UploadApi.stored resolves.
        assertArrayEquals(new String[]{"0", "比赛说明", "0"}, m.notice_list.get(0));
        assertEquals("1", m.notice_list.get(1)[2]);
        assertNotNull(UploadApi.stored(m.notice_list.get(1)[1])); // the picture is served at its URL

        // the user leaves the payment screen without paying
        shadowOf(a).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertEquals(toast(R.string.release_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(Model.STATUS_UNPAID, m.status);
    }

    @Test
    public void freeAnyTimeMatchIsPublishedAtOnce() {
        login(newMobile());
        PublishMatchActivity a = openForm(R.id.ll_any_time_join_match);
        // A prize of 0 needs no payment, so publish() ends with the form finishing instead of a
        // pay screen.
        fill(a, "随时答题赛", "0");
        type(a, R.id.et_award_thread, "2");

        publish(a);
        assertTrue(a.isFinishing());
        assertEquals(toast(R.string.release_success), ShadowToast.getTextOfLatestToast());
        Model.Match m = lastMatch();
        assertEquals(Model.TYPE_ANY_TIME, m.type);
        assertEquals(Model.STATUS_PUBLISHED, m.status);
        assertTrue(m.end_millis > System.currentTimeMillis());
        assertEquals(0, m.ratio);
        assertEquals(2, m.award_line);
        // The whole zero prize lands in the first award as "0.00".
        assertEquals("0.00", m.award_list.get(0).value);
        assertFalse(m.is_private);
        // No repository was picked, and the questions come from repository 1.
        for (long q : m.question_ids) assertEquals(1, server().state().model.questions.get(q).repos_id);
    }

    @Test
    public void eachMissingOrInvalidFieldIsRefused() {
        login(newMobile());
        PublishMatchActivity a = openForm(R.id.ll_pk_match);
        // Each step types one field (id 0 types nothing) and taps publish, expecting the toast for
        // the first field still invalid. For example, a ratio of "120" is still refused with
        // hint_ratio, "20" moves on, "16" questions are refused and "3" accepted.
        Object[][] steps = {
                {0, "", R.string.hint_title},
                {R.id.etCompetitionName, "赛", R.string.hint_match_content},
                {R.id.et_match_text_content, "说明", R.string.hint_award},
                {R.id.etTotalMoney, "10", R.string.hint_ratio},
                {R.id.etRedPacketPercent, "120", R.string.hint_ratio},
                {R.id.etRedPacketPercent, "20", R.string.hint_question_num},
                {R.id.etTotalQuestionVolume, "16", R.string.hint_question_num},
                {R.id.etTotalQuestionVolume, "3", R.string.hint_apply_limit},
                {R.id.etApplyNum, "5", R.string.hint_start_time},
        };
        for (Object[] s : steps) {
            if ((int) s[0] != 0) type(a, (int) s[0], (String) s[1]);
            a.findViewById(R.id.tvRightBtn).performClick();
            assertEquals(toast((int) s[2]), ShadowToast.getTextOfLatestToast());
        }
        // With 0 years the year wheel stays on the current year, and the time is this very minute,
        // which is not later than now.
        pickTime(a, 0); // this very minute
        // A three-character password is refused with pass_word_length before the start time is
        // judged.
        type(a, R.id.edit_is_open, "123");
        a.findViewById(R.id.tvRightBtn).performClick();
        assertEquals(toast(R.string.pass_word_length), ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_is_open, "");
        ShadowToast.reset();
        // With the password cleared, the form passes local checks; the refusal is a literal
        // message that only arrives after waiting, so the toast is reset first and polled.
        a.findViewById(R.id.tvRightBtn).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("开赛时间须晚于当前时间", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // Same prize and fields on the any-time form: 6 questions are refused with its own hint,
        // and an award line of 4 is refused with hint_award_line where the free test's 2 was
        // accepted.
        PublishMatchActivity any = openForm(R.id.ll_any_time_join_match);
        fill(any, "随时赛", "5");
        type(any, R.id.etTotalQuestionVolume, "6");
        any.findViewById(R.id.tvRightBtn).performClick();
        assertEquals(toast(R.string.hint_any_time_match_question_num), ShadowToast.getTextOfLatestToast());
        type(any, R.id.etTotalQuestionVolume, "3");
        type(any, R.id.et_award_thread, "4");
        any.findViewById(R.id.tvRightBtn).performClick();
        assertEquals(toast(R.string.hint_award_line), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draftIsKeptPerUser() {
        login(newMobile());
        PublishMatchActivity a = openForm(R.id.ll_pk_match);
        fill(a, "草稿赛", "30");
        // Leaving asks through a dialog; tvConfirm keeps the draft and finishes the form.
        a.findViewById(R.id.ivReturn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        assertTrue(a.isFinishing());

        PublishMatchActivity again = openForm(R.id.ll_pk_match);
        assertEquals("草稿赛", text(again, R.id.etCompetitionName));
        assertEquals("30", text(again, R.id.etTotalMoney));
        // The picked start time is restored with the text fields.
        assertEquals(text(a, R.id.tvSelectStartTime), text(again, R.id.tvSelectStartTime));

        // A fresh login opens an empty form, so the first user's draft is not shown to another
        // user.
        login(newMobile());
        PublishMatchActivity other = openForm(R.id.ll_pk_match);
        assertEquals("", text(other, R.id.etCompetitionName));
        assertEquals("", text(other, R.id.etTotalMoney));
    }

    @Test
    public void aPrizeWithDecimalsOrAnOverlongRatioIsRefused() {
        login(newMobile());
        PublishMatchActivity a = openForm(R.id.ll_pk_match);
        // "12.5" is refused with hint_award, so the prize must be whole; an 11-digit ratio is
        // refused with hint_ratio.
        fill(a, "小数赛", "12.5");
        a.findViewById(R.id.tvRightBtn).performClick();
        assertEquals(toast(R.string.hint_award), ShadowToast.getTextOfLatestToast());
        type(a, R.id.etTotalMoney, "12");
        type(a, R.id.etRedPacketPercent, "12345678901");
        a.findViewById(R.id.tvRightBtn).performClick();
        assertEquals(toast(R.string.hint_ratio), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aFailedTokenOrUploadEndsThePublishWithAMessage() throws Exception {
        login(newMobile());
        PublishMatchActivity a = openForm(R.id.ll_pk_match);
        fill(a, "图片赛", "0");
        pickPicture(a);

        // offline, the storage token request fails at once
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The network is reported absent only around the tap, so just the storage token request
        // sees it, and is restored at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.tvRightBtn).performClick();
        shadowOf(cm).setActiveNetworkInfo(online);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is already closed and release_fail shown without any idling, because
        // the failure comes synchronously.
        assertFalse(loading.isShowing());
        assertEquals(toast(R.string.release_fail), ShadowToast.getTextOfLatestToast());

        // the picked picture is gone from the cache: its upload fails
        GridView grid = a.findViewById(R.id.gridView);
        // Adapter item 0 is the picked picture's path; deleting the file lets the token request
        // succeed while the upload fails, so the loading dialog shows and then closes.
        assertTrue(new File((String) grid.getAdapter().getItem(0)).delete());
        ShadowToast.reset();
        a.findViewById(R.id.tvRightBtn).performClick();
        assertTrue(loading.isShowing());
        idleUntil(() -> !loading.isShowing(), 10000);
        assertEquals(toast(R.string.release_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    /** a finger dragging picker up by rows (the list moves on by rows entries), then lifted */
    private static void drag(View picker, int rows) {
        // The finger moves up 40 dp per row from y 500. With density 1.0 and 2 rows it ends at
        // 420; the int cast truncates each row's pixel height.
        float y = 500 - rows * (int) (40 * picker.getResources().getDisplayMetrics().density);
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling lets the picker settle on its new entry.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** opens the area picker, drags its pickers (id, rows, id, rows ...), taps Finish; what the pickers showed */
    private static String pickArea(PublishMatchActivity a, int... drags) {
        a.findViewById(R.id.llSelectArea).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View v = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("cityPicker")).getView();
        for (int i = 0; i < drags.length; i += 2) drag(v.findViewById(drags[i]), drags[i + 1]);
        String shown = "";
        // Each picker's selected text is read before Finish and joined with spaces; the trim on
        // return drops the leading space.
        for (int id : new int[]{R.id.province, R.id.city, R.id.couny}) shown += " " + ((ScrollerNumberPicker) v.findViewById(id)).getSelectedText();
        v.findViewById(R.id.btnFinish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown.trim();
    }

    @Test
    public void areaIsWhatThePickerShows() {
        login(newMobile());
        PublishMatchActivity a = openForm(R.id.ll_pk_match);
        // a city and a county picked, then another province: its lists start at their first entries
        String shown = pickArea(a, R.id.province, 2, R.id.city, 3, R.id.couny, 4, R.id.province, 1);
        assertEquals(shown, text(a, R.id.tvSelectArea));
        // a county picked, then another city
        shown = pickArea(a, R.id.province, 2, R.id.couny, 4, R.id.city, 1);
        assertEquals(shown, text(a, R.id.tvSelectArea));
    }

    /**
     * runs test with the phone's calendar on a day fromDay..toDay, 1:01 to 22:58: the default zone moved by
     * up to 24 days (Calendar reads the time through it); skipped when no such day is that near
     */
    private static void onDay(int fromDay, int toDay, Runnable test) {
        TimeZone real = TimeZone.getDefault();
        // Touching Constant here initialises that class before the default zone is changed.
        Constant.yMdHmsFormat.getTimeZone(); // the app's date formats keep the zone they are made in: the real one
        try {
            // Offsets step 61 minutes across ±24 days, so the minute of the hour moves too. The
            // first offset giving a day in range, an hour 1–22 and a minute 1–58 runs the test,
            // leaving margin before the hour or day rolls over.
            for (int minutes = -24 * 24 * 60; minutes <= 24 * 24 * 60; minutes += 61) {
                TimeZone.setDefault(new SimpleTimeZone(minutes * 60000, "GMT"));
                Calendar c = Calendar.getInstance();
                int day = c.get(Calendar.DAY_OF_MONTH), hour = c.get(Calendar.HOUR_OF_DAY), minute = c.get(Calendar.MINUTE);
                if (day >= fromDay && day <= toDay && hour >= 1 && hour <= 22 && minute >= 1 && minute <= 58) {
                    test.run();
                    return;
                }
            }
            // assumeTrue(false) reports the test as skipped, not failed.
            Assume.assumeTrue("no day " + fromDay + "-" + toDay + " within 24 days", false);
        } finally {
            // The real zone is restored even when the test throws.
            TimeZone.setDefault(real);
        }
    }

    /**
     * Returns the first non-leap year from the given one onward; a leap year y gives y + 1.
     */
    private static int commonYear(int from) {
        while (new GregorianCalendar().isLeapYear(from)) from++;
        return from;
    }

    /** the day wheel moved to its last day, confirmed: the date the time row shows */
    private static String pickLastDay(Activity a, Dialog d) {
        WheelView days = d.findViewById(R.id.wheel_day);
        // The last index is count − 1, the last day the wheel offers for the chosen month.
        days.setCurrentItem(days.getViewAdapter().getItemsCount() - 1);
        d.findViewById(R.id.wheel_btn).performClick();
        // The first 10 characters are the year-month-day part the assertions compare.
        return text(a, R.id.tvSelectStartTime).substring(0, 10);
    }

    /** the start time picked on a 29th-31st: February of a common year has 28 days, and stays February in another year */
    @Test
    public void februaryPickedOnTheLastDaysOfAMonth() {
        login(newMobile());
        PublishMatchActivity a = openForm(R.id.ll_pk_match);
        onDay(29, 31, () -> {
            // The year wheel's index is the offset from the current year, so year − now selects
            // year.
            int now = Calendar.getInstance().get(Calendar.YEAR), year = commonYear(now + 1), next = commonYear(year + 1);
            a.findViewById(R.id.llSelectStartTime).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((WheelView) d.findViewById(R.id.wheel_year)).setCurrentItem(year - now);
            ((WheelView) d.findViewById(R.id.wheel_month)).setCurrentItem(1);
            // Picked on a 29th–31st, February of a common year must offer exactly 28 days.
            assertEquals(year + "-02-28", pickLastDay(a, d));
            // another year: the month stays February
            a.findViewById(R.id.llSelectStartTime).performClick();
            ((WheelView) d.findViewById(R.id.wheel_year)).setCurrentItem(next - now);
            // Only the year wheel moves here; the month stays February and its last day stays the
            // 28th.
            assertEquals(next + "-02-28", pickLastDay(a, d));
        });
    }

    private static String first(Dialog d, int wheel) {
        // The text of the wheel adapter's first item, that is, where the wheel's range begins.
        return ((DateNumericAdapter) ((WheelView) d.findViewById(wheel)).getViewAdapter()).getItemText(0).toString();
    }

    /** a date picker over years (not from now) from this one: back on this month, its earlier days, hours and minutes stay */
    @Test
    public void yearRangePickerKeepsThisMonthWhole() {
        login(newMobile());
        PublishMatchActivity a = openForm(R.id.ll_pk_match);
        onDay(2, 28, () -> {
            Calendar now = Calendar.getInstance();
            // The year range starts at the current year and ends at 2100.
            DatePickDialog d = DatePickDialog.makeDialog(a, now.get(Calendar.YEAR), 2100, date -> { }, true, "时间");
            d.show();
            WheelView month = d.findViewById(R.id.wheel_month);
            // Moving to the next month (December wraps to January) and back to this one must
            // rebuild this month's wheels in full.
            month.setCurrentItem((now.get(Calendar.MONTH) + 1) % 12);
            month.setCurrentItem(now.get(Calendar.MONTH));
            // Back on this month, the wheels start at day 1, hour 0 and minute 0, not at the
            // current moment; days 2–28 make sure earlier days exist.
            assertEquals("1日", first(d, R.id.wheel_day));
            assertEquals("0时", first(d, R.id.wheel_hour));
            assertEquals("0分", first(d, R.id.wheel_second));
            d.dismiss();
        });
    }
}
