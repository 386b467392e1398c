package com.my.city.app.utilitybilling.custom;

import android.widget.TextView;

/**
 * Formats a federal tax id (EIN) while typing as "12-3456789": at most nine digits, with a dash
 * after the second. A complete id is 10 characters long, which is what the connect-request form
 * checks.
 */
public class TaxIdTextWatcher extends SSNTextWatcher {

    /**
     * One dash after the second digit, so "123456789" becomes "12-3456789".
     */
    public TaxIdTextWatcher(TextView textView) {
        super(textView, 2);
    }
}
