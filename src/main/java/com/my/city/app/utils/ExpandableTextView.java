package com.my.city.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.city.app.R;

/**
 * A titled text block that folds: the layout holds a header view (id expand_collapse) and a text
 * view (id expandable_text). Folded, the text shows its first {@link #COLLAPSED_LINES} lines with
 * an ellipsis; tapping the header or the text unfolds it, tapping again folds it.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;

    private TextView textView;
    private View toggleView;
    private boolean collapsed = true;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children only exist after inflation, so the lookups happen here. If either id is
        // missing, that view simply has no toggle.
        textView = findViewById(R.id.expandable_text);
        toggleView = findViewById(R.id.expand_collapse);
        if (toggleView != null) {
            toggleView.setOnClickListener(this);
        }
        if (textView != null) {
            textView.setOnClickListener(this);
        }
        // The folded state is applied before any text is set.
        applyState();
    }

    /** Shows the text folded. */
    public void setText(CharSequence text) {
        // New text always starts folded, even if the previous text was unfolded.
        collapsed = true;
        if (textView != null) {
            textView.setText(text);
        }
        applyState();
    }

    @Override
    public void onClick(View v) {
        // The header and the text share this toggle, so tapping either one flips the state.
        collapsed = !collapsed;
        applyState();
    }

    private void applyState() {
        // Without a text view, the state still flips but nothing shows it.
        if (textView == null) {
            return;
        }
        if (collapsed) {
            textView.setMaxLines(COLLAPSED_LINES);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            // MAX_VALUE removes the line limit.
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setEllipsize(null);
        }
    }
}
