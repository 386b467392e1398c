package com.my.city.app.utilitybilling.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Formats a federal tax id (EIN) while typing as "12-3456789": at most nine digits, with a dash
 * after the second. A complete id is 10 characters long, which is what the connect-request form
 * checks.
 */
public class TaxIdTextWatcher implements TextWatcher {

    private final TextView textView;
    private boolean formatting;

    public TaxIdTextWatcher(TextView textView) {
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
        out.append(digits, 0, Math.min(2, n));
        if (n > 2) {
            out.append('-').append(digits, 2, n);
        }
        return out.toString();
    }
}
