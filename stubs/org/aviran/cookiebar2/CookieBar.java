// Small working replacement for CookieBar2 (not served here): a banner with icon, title and
// message laid over the top of the activity, removed after its duration or on dismiss.
package org.aviran.cookiebar2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CookieBar {

    private static final String TAG = "cookiebar";

    public static Builder build(Activity activity) {
        return new Builder(activity);
    }

    public static void dismiss(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        android.view.View banner = root.findViewWithTag(TAG);
        if (banner != null) {
            root.removeView(banner);
        }
    }

    public static class Builder {
        private final Activity activity;
        private String title = "";
        private String message = "";
        private long duration = 2000;
        private int icon;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        /**
         * The banner appears and is removed at once, with no slide animation or swipe to dismiss,
         * unlike CookieBar2. An icon of 0 leaves the image empty.
         */
        public void show() {
            final LinearLayout banner = new LinearLayout(activity);
            banner.setTag(TAG);
            banner.setBackgroundColor(Color.parseColor("#00649e"));
            banner.setPadding(24, 48, 24, 24);
            banner.setGravity(Gravity.CENTER_VERTICAL);
            ImageView iconView = new ImageView(activity);
            if (icon != 0) {
                iconView.setImageResource(icon);
            }
            banner.addView(iconView, new LinearLayout.LayoutParams(96, 96));
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(24, 0, 0, 0);
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(16);
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setTextColor(Color.WHITE);
            texts.addView(titleView);
            texts.addView(messageView);
            banner.addView(texts);

            final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            root.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    root.removeView(banner);
                }
            }, duration);
        }
    }
}
