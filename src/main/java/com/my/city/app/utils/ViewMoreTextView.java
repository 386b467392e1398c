package com.my.city.app.utils;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view for long descriptions: text longer than {@link #COLLAPSED_LINES} lines is cut
 * there and ends with "... View More"; tapping the view shows the whole text followed by
 * "View Less", and tapping again cuts it back.
 */
public class ViewMoreTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 4;
    private static final String MORE = "... View More";
    private static final String LESS = "  View Less";

    private CharSequence fullText = "";
    private boolean expanded;
    /**
     * True only while showText writes the shown text, so setText does not take the cut or extended
     * text as the new full text and does not reset expanded.
     */
    private boolean updating;

    public ViewMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullText = getText();
        setOnClickListener(this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!updating) {
            fullText = text != null ? text : "";
            expanded = false;
        }
        super.setText(text, type);
        if (!updating) {
            // Deferred to the message queue because the width is 0 until the view is laid out. If
            // the width is still 0 when this runs, the full text is shown uncut.
            post(this::applyState);
        }
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        applyState();
    }

    /** Rebuilds the shown text from the full text for the current state and width. */
    private void applyState() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Not measured yet, so there is no width to break lines at.
        if (width <= 0) {
            showText(fullText);
            return;
        }
        Layout layout = new StaticLayout(fullText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getLineCount() <= COLLAPSED_LINES) {
            showText(fullText);
            return;
        }
        SpannableStringBuilder shown = new SpannableStringBuilder();
        String label;
        if (expanded) {
            shown.append(fullText);
            label = LESS;
        } else {
            // This is the end of the fourth line. If that line ends at character 240, the cut
            // falls at 240 - 13 = 227, leaving room for the 13 characters of MORE.
            int end = layout.getLineEnd(COLLAPSED_LINES - 1);
            // Leaves room on the last line for the label.
            end = Math.max(0, Math.min(end, fullText.length()) - MORE.length());
            // Trailing spaces and newlines are dropped so the label follows the last word
            // directly.
            while (end > 0 && Character.isWhitespace(fullText.charAt(end - 1))) {
                end--;
            }
            shown.append(fullText.subSequence(0, end));
            label = MORE;
        }
        int start = shown.length();
        shown.append(label);
        // EXCLUSIVE_EXCLUSIVE keeps the bold on the label only.
        shown.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showText(shown);
    }

    private void showText(CharSequence text) {
        updating = true;
        super.setText(text, BufferType.SPANNABLE);
        updating = false;
    }
}
