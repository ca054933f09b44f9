/*
 * Builds the shared Session once per process start, so Session.getInstance works in every
 * activity.
 */
package com.ixvoro.nineanimeandroid;

import android.app.Application;

/**
 * Hands the application context to the Session before any activity runs.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Session.init(this);
    }
}
