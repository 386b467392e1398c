package com.my.city.app;

import android.provider.Settings;

import com.my.city.app.utils.UILApplication;

/** The app as a phone runs it: the phone has its device id (Settings.Secure.ANDROID_ID) before the app starts. */
public class Phone extends UILApplication {

    @Override
    public void onCreate() {
        // The id is set before super.onCreate so the app reads it at start, and it is the device
        // id the tests send to the server.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f0c2a9e71b3d486");
        super.onCreate();
    }
}
