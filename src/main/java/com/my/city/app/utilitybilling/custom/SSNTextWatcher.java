package com.my.city.app.utilitybilling.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Formats a social security number while typing as "123-45-6789": at most nine digits, with a
 * dash after the third and the fifth. A complete number is 11 characters long, which is what the
 * connect-request form checks.
 */
public class SSNTextWatcher implements TextWatcher {

    private final TextView textView;
    private boolean formatting;

    public SSNTextWatcher(TextView textView) {
        this.textView = textView;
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
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            if (textView instanceof EditText) {
                ((EditText) textView).setSelection(s.length());
            }
        }
    }

    static String format(String input) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < input.length() && digits.length() < 9; i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        int n = digits.length();
        StringBuilder out = new StringBuilder();
        out.append(digits, 0, Math.min(3, n));
        if (n > 3) {
            out.append('-').append(digits, 3, Math.min(5, n));
        }
        if (n > 5) {
            out.append('-').append(digits, 5, n);
        }
        return out.toString();
    }
}
