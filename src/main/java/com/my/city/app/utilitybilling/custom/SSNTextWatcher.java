package com.my.city.app.utilitybilling.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Formats a social security number while typing as "123-45-6789": at most nine digits, with a
 * dash after the third and the fifth. A complete number is 11 characters long, which is what the
 * connect-request form checks. TaxIdTextWatcher puts its dash elsewhere.
 */
public class SSNTextWatcher implements TextWatcher {

    private final TextView textView;
    private final int[] dashes;
    /**
     * Re-entry guard. s.replace fires afterTextChanged again from inside this method, and the flag
     * makes that nested call return.
     */
    private boolean formatting;

    public SSNTextWatcher(TextView textView) {
        this(textView, 3, 5);
    }

    /**
     * dashes are the digit counts after which a dash goes, in increasing order.
     */
    protected SSNTextWatcher(TextView textView, int... dashes) {
        this.textView = textView;
        this.dashes = dashes;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String formatted = format(s.toString());
        // The text is rewritten only when it changes. Rewriting on every edit would also reset the
        // cursor each time.
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            // Replacing the whole text loses the caret position, so it is put at the end.
            if (textView instanceof EditText) {
                ((EditText) textView).setSelection(s.length());
            }
        }
    }

    String format(String input) {
        StringBuilder digits = new StringBuilder();
        // Anything that is not a digit is dropped, and digits after the ninth are ignored.
        for (int i = 0; i < input.length() && digits.length() < 9; i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        StringBuilder out = new StringBuilder(digits);
        // Dashes are inserted from the last to the first, so an insert never shifts a later
        // position. For "123456789": the dash at 5 gives "12345-6789", then the dash at 3 gives
        // "123-45-6789". A dash appears only once a digit follows it: "123" stays, "1234" becomes
        // "123-4".
        for (int i = dashes.length - 1; i >= 0; i--) {
            if (digits.length() > dashes[i]) {
                out.insert(dashes[i], '-');
            }
        }
        return out.toString();
    }
}
