/*
 * Builds the whole password pad in code: a title bar with a cancel icon, a row of PASSWORD_LENGTH
 * boxes, a link-styled text, and a 4-by-3 keyboard made from the KEYS array. Each active key sends
 * its label to onClick, which edits mPassword, redraws the boxes as dots and, when the last digit
 * fills the password, calls the registered OnPasswordInputFinish. The cancel icon and the text
 * below the boxes get no listeners here; callers fetch them through the getters and attach their
 * own.
 */
package com.caltenia.fun.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 6 位支付密码输入：标题栏（取消按钮）、6 个密码格、忘记密码、数字键盘。
 * 输满 6 位时回调 OnPasswordInputFinish.inputFinish()
 */
public class PassWordView extends LinearLayout implements View.OnClickListener {

    private static final int PASSWORD_LENGTH = 6;
    /**
     * onClick tells the delete key apart from the digits only by comparing the key's label with
     * this string.
     */
    private static final String KEY_DELETE = "删除";
    /**
     * Twelve labels in row order, three per row; the empty string at index 9 is the blank
     * lower-left cell, which gets no click listener.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", KEY_DELETE};

    /**
     * Holds the typed digits; it never grows past PASSWORD_LENGTH, and this class shortens it only
     * through the delete key.
     */
    private StringBuilder mPassword = new StringBuilder();
    private TextView[] mBoxes = new TextView[PASSWORD_LENGTH];
    private ImageView mCancelImageView;
    private TextView mForgetTextView;
    private OnPasswordInputFinish mOnFinishInput;

    public PassWordView(Context context) {
        this(context, null);
    }

    public PassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        // 标题栏：左边取消，中间标题
        FrameLayout titleBar = new FrameLayout(context);
        mCancelImageView = new ImageView(context);
        mCancelImageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mCancelImageView.setPadding(dp(12), dp(12), dp(12), dp(12));
        titleBar.addView(mCancelImageView, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.START | Gravity.CENTER_VERTICAL));
        TextView title = new TextView(context);
        title.setText("请输入支付密码");
        title.setTextColor(0xFF333333);
        title.setTextSize(17);
        titleBar.addView(title, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        // 6 个密码格
        LinearLayout boxes = new LinearLayout(context);
        LayoutParams boxesParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(48));
        boxesParams.setMargins(dp(24), dp(16), dp(24), 0);
        // Each box has width 0 and weight 1, so the six share the row width equally; each gets its
        // own border drawable.
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(0xFF333333);
            box.setTextSize(20);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke(dp(1), 0xFF999999);
            box.setBackground(border);
            boxes.addView(box, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            mBoxes[i] = box;
        }
        addView(boxes, boxesParams);

        mForgetTextView = new TextView(context);
        mForgetTextView.setText("忘记密码？");
        mForgetTextView.setTextColor(0xFF3F7FD0);
        mForgetTextView.setPadding(dp(24), dp(12), dp(24), dp(12));
        LayoutParams forgetParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forgetParams.gravity = Gravity.END;
        addView(mForgetTextView, forgetParams);

        // 数字键盘，4 行 3 列
        LinearLayout keyboard = new LinearLayout(context);
        keyboard.setOrientation(VERTICAL);
        keyboard.setBackgroundColor(0xFFCCCCCC);
        // The keyboard's gray background shows through the 1-pixel top padding and the key
        // margins, drawing the grid lines.
        keyboard.setPadding(0, 1, 0, 0);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // Starts a new row at every third key; i=0 creates the first row, so row is never null
            // when a key is added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                keyboard.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(54)));
            }
            TextView key = new TextView(context);
            key.setText(KEYS[i]);
            key.setGravity(Gravity.CENTER);
            key.setTextColor(0xFF333333);
            key.setTextSize(KEYS[i].length() == 1 ? 22 : 16);
            // Only non-blank keys get a pressed-state background and a listener, so onClick never
            // sees the blank cell.
            if (KEYS[i].length() > 0) {
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFD6D6D6));
                background.addState(new int[]{}, new ColorDrawable(Color.WHITE));
                key.setBackground(background);
                key.setOnClickListener(this);
            } else {
                key.setBackgroundColor(0xFFEEEEEE);
            }
            LayoutParams keyParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            // A 1-pixel left margin on the second and third columns and a 1-pixel bottom margin on
            // every key; the first column has no left gap.
            keyParams.setMargins(i % 3 == 0 ? 0 : 1, 0, 0, 1);
            row.addView(key, keyParams);
        }
        LayoutParams keyboardParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        keyboardParams.topMargin = dp(8);
        addView(keyboard, keyboardParams);
    }

    private int dp(int value) {
        // Adds 0.5 before truncating to round to the nearest pixel: at density 1.5, dp(1) is 2 and
        // dp(12) is 18.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onClick(View v) {
        // Every registered listener is a key TextView, so its label is the key's value.
        String key = ((TextView) v).getText().toString();
        if (KEY_DELETE.equals(key)) {
            if (mPassword.length() > 0) {
                mPassword.deleteCharAt(mPassword.length() - 1);
            }
        } else if (mPassword.length() < PASSWORD_LENGTH) {
            mPassword.append(key);
        } else {
            // A digit pressed on a full password changes nothing and returns early, so the finish
            // callback cannot fire twice for the same input.
            return;
        }
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            mBoxes[i].setText(i < mPassword.length() ? "●" : "");
        }
        // Only a digit that brings the length to PASSWORD_LENGTH goes on: with five typed,
        // pressing 7 fills the sixth box and fires inputFinish, while deleting back to five does
        // not.
        if (KEY_DELETE.equals(key) || mPassword.length() < PASSWORD_LENGTH) {
            return;
        }
        if (mOnFinishInput != null) {
            mOnFinishInput.inputFinish();
        }
    }

    public void setOnFinishInput(OnPasswordInputFinish onFinishInput) {
        mOnFinishInput = onFinishInput;
    }

    public String getStrPassword() {
        return mPassword.toString();
    }

    public ImageView getCancelImageView() {
        return mCancelImageView;
    }

    public TextView getForgetTextView() {
        return mForgetTextView;
    }

    /**
     * 密码输完后触发
     */
    public interface OnPasswordInputFinish {
        void inputFinish();
    }
}
