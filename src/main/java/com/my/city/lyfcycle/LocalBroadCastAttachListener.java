/*
 * Keeps one local-broadcast receiver alive across a lifecycle. ON_CREATE builds it and registers
 * it for the non-null actions; ON_DESTROY unregisters it and detaches the observer from the
 * lifecycle that sent the event. The receiver field is the shared state: register does nothing
 * while it is set, and unregister clears it, so a repeated ON_CREATE does not register twice. All
 * other events are ignored, so the receiver stays registered while the screen is paused or
 * stopped.
 */
package com.my.city.lyfcycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.my.city.app.Print;

/**
 * Lifecycle observer that keeps a local-broadcast receiver registered for a screen's lifetime:
 * added to an activity's or fragment's lifecycle, it listens for the given actions from ON_CREATE
 * to ON_DESTROY and hands each matching intent to the listener.
 */
public class LocalBroadCastAttachListener implements LifecycleEventObserver {

    /** Receives the broadcasts for the actions given to the observer. */
    public interface OnBroadCastListener {
        void onBroadCastReceived(Intent intent);
    }

    private final Context context;
    private final OnBroadCastListener listener;
    private final String[] actions;
    private BroadcastReceiver receiver;

    public LocalBroadCastAttachListener(Context context, OnBroadCastListener listener, String... actions) {
        // The application context is held instead of the screen's own, so the observer does not
        // keep an activity alive; a null context turns registration off.
        this.context = context != null ? context.getApplicationContext() : null;
        this.listener = listener;
        // A null varargs array becomes empty, so the loop in register needs no check on the array
        // itself. LocalBroadcastManager looks receivers up by action, so with no actions nothing
        // is delivered.
        this.actions = actions != null ? actions : new String[0];
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            register();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            unregister();
            // Removing itself here means the finished lifecycle no longer holds this observer.
            source.getLifecycle().removeObserver(this);
        }
    }

    private void register() {
        // Already registered, or no context to register with: nothing to do.
        if (receiver != null || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            if (action != null) {
                filter.addAction(action);
            }
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // An exception from the listener is logged here instead of propagating out of
                // onReceive.
                try {
                    if (listener != null) {
                        listener.onBroadCastReceived(intent);
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    private void unregister() {
        if (receiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        // Cleared even when nothing was unregistered, so a later ON_CREATE can register again.
        receiver = null;
    }
}
