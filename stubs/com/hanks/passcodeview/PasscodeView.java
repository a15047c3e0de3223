/*
 * Stand-in for the PasscodeView library (com.hanks.passcodeview): the passcode pad of this app's
 * lock screens (layouts activity_unlock and unlockview). A small working replacement written for
 * this app from its callers (AcitivityUnlockActivity, UnlockViewActivity).
 *
 * Built in code: a hint line, a row of dots (one per digit, "●" filled / "○" empty), and a keypad
 * of Buttons whose text is the digit ("1".."9", "0") plus a delete key (text "⌫", content
 * description "delete"). A passcode is PASSCODE_LENGTH (4) digits.
 *
 * Type 1 (the default, used as is by AcitivityUnlockActivity) checks the entry against
 * setLocalPasscode: onSuccess(number) on a match, otherwise onFail() and the entry is cleared.
 * Type 0 sets a new passcode: the digits are entered twice; onSuccess(number) when both agree,
 * onFail() when they differ, and the pad then starts over.
 */
package com.hanks.passcodeview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PasscodeView extends LinearLayout {

    /** Set a new passcode (enter it twice). */
    private static final int TYPE_SET_PASSCODE = 0;
    /** Check the entry against the local passcode. */
    private static final int TYPE_CHECK_PASSCODE = 1;

    private static final int PASSCODE_LENGTH = 4;

    public interface PasscodeViewListener {
        void onFail();

        void onSuccess(String number);
    }

    private int passcodeType = TYPE_CHECK_PASSCODE;
    private String localPasscode = "";
    private PasscodeViewListener listener;

    private final StringBuilder entry = new StringBuilder();
    /** In type 0, the first entry waiting for its confirmation; null before it is given. */
    private String firstEntry;

    private TextView hintView;
    private final TextView[] dots = new TextView[PASSCODE_LENGTH];

    public PasscodeView(Context context) {
        super(context);
        build(context);
    }

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    public void setPasscodeType(int type) {
        passcodeType = type;
        firstEntry = null;
        entry.setLength(0);
        refresh();
    }

    public void setLocalPasscode(String passcode) {
        localPasscode = passcode == null ? "" : passcode;
    }

    public void setListener(PasscodeViewListener listener) {
        this.listener = listener;
    }

    // ---- building the pad ----

    private void build(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hintView.setPadding(0, dp(16), 0, dp(8));
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout dotRow = new LinearLayout(context);
        dotRow.setOrientation(HORIZONTAL);
        dotRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < PASSCODE_LENGTH; i++) {
            TextView dot = new TextView(context);
            dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            dot.setPadding(dp(8), dp(8), dp(8), dp(8));
            dots[i] = dot;
            dotRow.addView(dot);
        }
        addView(dotRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        String[][] keys = {
                {"1", "2", "3"},
                {"4", "5", "6"},
                {"7", "8", "9"},
                {null, "0", "⌫"},
        };
        for (String[] row : keys) {
            LinearLayout keyRow = new LinearLayout(context);
            keyRow.setOrientation(HORIZONTAL);
            for (String key : row) {
                LayoutParams lp = new LayoutParams(0, dp(64), 1f);
                if (key == null) {
                    keyRow.addView(new View(context), lp);
                    continue;
                }
                Button button = new Button(context);
                button.setText(key);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                button.setBackgroundColor(Color.TRANSPARENT);
                if ("⌫".equals(key)) {
                    button.setContentDescription("delete");
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDigit();
                        }
                    });
                } else {
                    final char digit = key.charAt(0);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addDigit(digit);
                        }
                    });
                }
                keyRow.addView(button, lp);
            }
            addView(keyRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    // ---- entry handling ----

    private void addDigit(char digit) {
        if (entry.length() >= PASSCODE_LENGTH) {
            return;
        }
        entry.append(digit);
        refresh();
        if (entry.length() == PASSCODE_LENGTH) {
            complete(entry.toString());
        }
    }

    private void deleteDigit() {
        if (entry.length() > 0) {
            entry.setLength(entry.length() - 1);
            refresh();
        }
    }

    private void complete(String number) {
        entry.setLength(0);
        if (passcodeType == TYPE_SET_PASSCODE) {
            if (firstEntry == null) {
                firstEntry = number;
                refresh();
                return;
            }
            boolean same = firstEntry.equals(number);
            firstEntry = null;
            refresh();
            if (same) {
                if (listener != null) {
                    listener.onSuccess(number);
                }
            } else {
                hintView.setText("Passcodes do not match, try again");
                if (listener != null) {
                    listener.onFail();
                }
            }
        } else {
            refresh();
            if (number.equals(localPasscode)) {
                if (listener != null) {
                    listener.onSuccess(number);
                }
            } else {
                hintView.setText("Wrong passcode, try again");
                if (listener != null) {
                    listener.onFail();
                }
            }
        }
    }

    private void refresh() {
        for (int i = 0; i < PASSCODE_LENGTH; i++) {
            dots[i].setText(i < entry.length() ? "●" : "○");
        }
        if (passcodeType == TYPE_SET_PASSCODE) {
            hintView.setText(firstEntry == null ? "Enter a new passcode" : "Enter the passcode again");
        } else {
            hintView.setText("Enter passcode");
        }
    }
}
