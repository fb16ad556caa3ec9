/*
 * Base for the app's full-screen views, which must supply back handling and a destroy hook, with a
 * count of pending delayed redraws and a default onDraw that applies the language stored in shared
 * preferences. postInvalidateDelayed adds one to the count and invalidate takes one off, never
 * below zero, and getDelays exposes the current value. onDraw maps the stored language to a locale
 * and updates the default locale and the activity's resource configuration only when the current
 * default language differs.
 */
package com.brirorio.shivaay.views;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.view.View;

import com.brirorio.shivaay.activities.MainActivity;

import java.util.Locale;

public abstract class XView extends View {
    /**
     * Pending delayed redraws; e.g. 2 after two postInvalidateDelayed calls, back to 1 after one
     * invalidate.
     */
    private int delays = 0;
    private MainActivity activity;

    @SuppressLint("NewApi")
    public XView(MainActivity context) {
        super(context);
        activity = context;
    }

    public abstract boolean onBack();

    public abstract void destroy();

    public void postInvalidateDelayed(long delayMilliseconds) {
        delays++;
        super.postInvalidateDelayed(delayMilliseconds);
    }

    /**
     * The increment cancels the decrement inside invalidate, so the count is left unchanged while
     * a redraw is still requested.
     */
    public void callInvalidate() {
        delays++;
        invalidate();
    }

    public void invalidate() {
        // Clamped at zero so an invalidate without a matching delayed post can't push the count
        // negative.
        delays = Math.max(0, delays - 1);
        super.invalidate();
    }

    public int getDelays() {
        return (delays);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 0 leaves the locale alone; other values are shifted down by one, so stored 1 reaches the
        // else branch as en, stored 2 gives xh, and anything above 5 also falls to en.
        int language = activity.getSharedPref().getInt("language", 0);
        if (language > 0) {
            language--;
            Locale locale = null;
            if (language == 1) {
                // Each branch returns early when the default already matches, so the configuration
                // is updated only on a change.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("xh"))
                    return;
                locale = new Locale("xh");
            } else if (language == 2) {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("xk"))
                    return;
                locale = new Locale("xk");
            } else if (language == 3) {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("xt"))
                    return;
                locale = new Locale("xt");
            } else if (language == 4) {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("xe"))
                    return;
                locale = new Locale("xe");
            } else {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("en"))
                    return;
                locale = new Locale("en");
            }
            // Sets both the JVM default and the base context's resources so later resource lookups
            // use the new locale.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
        }
    }

}
