/*
 * Rewrites the whole text from its digits after every edit and puts the caret at the end. Attach
 * it as the field's TextWatcher. Only afterTextChanged acts.
 */
package com.my.city.app.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Formats a phone field as a US number while typing: up to ten digits shown as
 * "(555) 123-4567"; partial input gets the separators it has reached, e.g. "(555) 12". An 11th
 * digit after a leading 1 is read as the country code: "1 (555) 123-4567". The field is held
 * weakly.
 */
public class UsPhoneNumberFormatter implements TextWatcher {

    private final WeakReference<EditText> editTextRef;
    private boolean formatting;

    public UsPhoneNumberFormatter(WeakReference<EditText> editTextRef) {
        this.editTextRef = editTextRef;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s.replace below calls afterTextChanged again, and this flag stops that nested call from
        // formatting a second time.
        if (formatting) {
            return;
        }
        String formatted = format(s.toString());
        // Text that is already formatted is left as it is, so the caret is not moved needlessly.
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            EditText editText = editTextRef != null ? editTextRef.get() : null;
            if (editText != null) {
                // The caret always jumps to the end, even after an edit in the middle of the
                // number.
                editText.setSelection(s.length());
            }
        }
    }

    private static String format(String input) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        String prefix = "";
        // Only applies with 11 or more digits. For example, "15551234567" gives the prefix "1 "
        // and leaves "5551234567".
        if (digits.length() > 10 && digits.charAt(0) == '1') {
            prefix = "1 ";
            digits.deleteCharAt(0);
        }
        // Extra digits are dropped, so 12 digits without a leading 1 keep their first ten.
        if (digits.length() > 10) {
            digits.setLength(10);
        }
        int n = digits.length();
        if (n == 0) {
            // n is 0 only when no prefix was taken, so a field without digits becomes empty.
            return prefix.trim();
        }
        StringBuilder out = new StringBuilder(prefix).append('(');
        // For example, "55512" gives "(555" here, then ") 12", and so "(555) 12".
        out.append(digits, 0, Math.min(3, n));
        if (n > 3) {
            out.append(") ").append(digits, 3, Math.min(6, n));
        }
        if (n > 6) {
            out.append('-').append(digits, 6, n);
        }
        return out.toString();
    }
}
