/*
 * Stand-in for the Sneaker banner library (com.irozon.sneaker). A small working replacement
 * written for this app from its one caller, base/SneakerUtil.kt:
 *
 *   Sneaker.with(activity).setDuration(ms).setTitle(text, colorRes).setMessage(text, colorRes)
 *          .setIcon(drawableRes, tintColorRes, circular).sneak(backgroundColorRes) / .sneakSuccess()
 *
 * The banner is a horizontal LinearLayout (an ImageView and a column of two TextViews) added at
 * the top of the activity's content view; it removes itself after the duration or when tapped.
 * Callers may run on a background thread (OkHttp callbacks), so the view work is posted to the
 * main thread.
 */
package com.irozon.sneaker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Sneaker {

    /** Tag of the banner view, so a new banner replaces the one still showing. */
    private static final String BANNER_TAG = "sneaker_banner";
    private static final int SUCCESS_COLOR = Color.parseColor("#4CAF50");

    private final Activity activity;
    private int duration = 3000;
    private String title;
    private int titleColorRes;
    private String message;
    private int messageColorRes;
    private int iconRes;
    private int iconTintRes;
    private boolean iconCircular;

    private Sneaker(Activity activity) {
        this.activity = activity;
    }

    public static Sneaker with(Activity activity) {
        return new Sneaker(activity);
    }

    public Sneaker setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public Sneaker setTitle(String title, int colorRes) {
        this.title = title;
        this.titleColorRes = colorRes;
        return this;
    }

    public Sneaker setMessage(String message, int colorRes) {
        this.message = message;
        this.messageColorRes = colorRes;
        return this;
    }

    public Sneaker setIcon(int drawableRes, int tintColorRes, boolean circular) {
        this.iconRes = drawableRes;
        this.iconTintRes = tintColorRes;
        this.iconCircular = circular;
        return this;
    }

    /** Shows the banner on the background colour {@code backgroundColorRes}. */
    public void sneak(final int backgroundColorRes) {
        post(new Runnable() {
            @Override
            public void run() {
                show(ContextCompat.getColor(activity, backgroundColorRes));
            }
        });
    }

    /** Shows the banner on a green "success" background. */
    public void sneakSuccess() {
        // Only the background turns green here, and the icon, title and message stay those set by
        // the caller. The library's sneakSuccess supplies its own success icon.
        post(new Runnable() {
            @Override
            public void run() {
                show(SUCCESS_COLOR);
            }
        });
    }

    private void post(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            new Handler(Looper.getMainLooper()).post(work);
        }
    }

    /**
     * The banner appears and disappears at once, with no slide animation. The Sneaker library
     * animates it in and out.
     */
    private void show(int backgroundColor) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        final ViewGroup parent = activity.findViewById(android.R.id.content);
        if (parent == null) {
            return;
        }
        View old = parent.findViewWithTag(BANNER_TAG);
        if (old != null) {
            parent.removeView(old);
        }

        final LinearLayout banner = new LinearLayout(activity);
        banner.setTag(BANNER_TAG);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setBackgroundColor(backgroundColor);
        banner.setPadding(dp(16), dp(12), dp(16), dp(12));
        banner.setClickable(true);

        if (iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageDrawable(ContextCompat.getDrawable(activity, iconRes));
            if (iconTintRes != 0) {
                icon.setColorFilter(ContextCompat.getColor(activity, iconTintRes));
            }
            if (iconCircular) {
                icon.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                });
                icon.setClipToOutline(true);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(32), dp(32));
            lp.rightMargin = dp(12);
            banner.addView(icon, lp);
        }

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        if (title != null && !title.isEmpty()) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setTextColor(textColor(titleColorRes));
            texts.addView(titleView);
        }
        if (message != null && !message.isEmpty()) {
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            messageView.setTextColor(textColor(messageColorRes));
            texts.addView(messageView);
        }
        banner.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        final Runnable remove = new Runnable() {
            @Override
            public void run() {
                if (banner.getParent() == parent) {
                    parent.removeView(banner);
                }
            }
        };
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove.run();
            }
        });

        parent.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        new Handler(Looper.getMainLooper()).postDelayed(remove, duration);
    }

    private int textColor(int colorRes) {
        return colorRes != 0 ? ContextCompat.getColor(activity, colorRes) : Color.WHITE;
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
