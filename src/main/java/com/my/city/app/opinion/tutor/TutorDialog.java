/*
 * Builds its whole layout in code: a translucent black full-screen frame holding a centred
 * vertical column of white text lines. The dialog itself is the frame's click listener, so a tap
 * anywhere on it dismisses the dialog. The activity passed to the constructor is the context for
 * every view and for the dp-to-pixel conversion.
 */
package com.my.city.app.opinion.tutor;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.my.city.app.RAI.adapter.DisplayHelper;

/**
 * One-time overlay on the opinion detail screen that explains how to use it: swipe sideways to
 * move between opinions, tap thumbs up or down to vote, and add a comment below. Any tap closes
 * it; the caller records the dismissal so it is not shown again.
 */
public class TutorDialog extends Dialog implements View.OnClickListener {

    /**
     * Context for every view built here and for the dp conversion, set once in the constructor.
     */
    private final FragmentActivity activity;

    public TutorDialog(FragmentActivity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the back button close the dialog as well as a tap.
        setCancelable(true);
        setContentView(buildContent());
    }

    private View buildContent() {
        FrameLayout root = new FrameLayout(activity);
        // An alpha of 200 out of 255 keeps the screen behind partly visible.
        root.setBackgroundColor(Color.argb(200, 0, 0, 0));
        // Only the root has a listener, and the TextViews are not clickable, so taps on the text
        // also reach the root and dismiss.
        root.setOnClickListener(this);

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(24);
        column.setPadding(padding, padding, padding, padding);

        column.addView(line("Swipe left or right to see the other opinions.", 18));
        column.addView(line("Tap thumbs up or thumbs down to vote.", 18));
        column.addView(line("Add your comment at the bottom of the page.", 18));
        TextView gotIt = line("Tap anywhere to continue", 14);
        // Replaces the 8dp vertical padding from line() with 24dp on top and none below, setting
        // the closing hint apart.
        gotIt.setPadding(0, dp(24), 0, 0);
        column.addView(gotIt);

        // Full width and wrapped height with CENTER gravity centres the column vertically in the
        // frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(column, params);
        root.setContentDescription("Opinion tutorial. Tap to close.");
        return root;
    }

    private TextView line(String text, int sizeSp) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        // Sp units make the text follow the user's font-scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, dp(8), 0, dp(8));
        return textView;
    }

    private int dp(int value) {
        return DisplayHelper.convertDpToPx(activity, value);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
