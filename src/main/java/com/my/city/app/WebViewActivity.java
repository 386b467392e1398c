package com.my.city.app;

import android.content.Intent;
import android.os.Bundle;

import com.my.city.app.apicontroller.apicaller.APIConstant;

/**
 * The info page of the city picker: the in-app browser opened on the customer portal when the
 * caller names no other page.
 */
public class WebViewActivity extends Fragment_WebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (!intent.hasExtra("param_URL")) {
            intent.putExtra("param_URL", APIConstant.CUSTOMER_NET_CIVIC_LIVE_COM);
        }
        if (!intent.hasExtra("TITLE")) {
            intent.putExtra("TITLE", getString(R.string.app_name));
        }
        // The defaults go into the intent before super.onCreate runs, so the parent already finds
        // them there. Extras the caller set are kept.
        super.onCreate(savedInstanceState);
    }
}
