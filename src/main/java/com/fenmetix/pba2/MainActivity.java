/*
 * Adds the albums fragment to the content view only on a first start, since a restored state
 * already holds it. A WebServer lives as long as this activity: it is started in onCreate and
 * stopped in onDestroy. A failed start is only logged, so the albums still show without the
 * server.
 */
package com.fenmetix.pba2;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import java.io.IOException;

/**
 * The launcher: shows the albums and runs the web server while it lives.
 */
public class MainActivity extends ActionBarActivity {
    final static String TAG = "MainActivity";
    WebServer webServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AlbumsFragment.newInstance()).commit();
        }
        webServer = new WebServer(this);
        try {
            webServer.start();
            Log.i(TAG, "web server on port " + WebServer.PORT);
        } catch (IOException e) {
            Log.e(TAG, "web server not started", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop is called even after a failed start, because webServer is assigned before start is
        // tried.
        webServer.stop();
    }
}
