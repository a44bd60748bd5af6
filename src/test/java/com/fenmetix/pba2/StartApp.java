package com.fenmetix.pba2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in Robolectric, its host here, and keeps the web server up for -Dseconds
 * (60 by default): mvn test -Dtest=StartApp -Dseconds=300. Its name keeps it out of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void serve() throws InterruptedException {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("PBA2 is running: http://localhost:" + WebServer.PORT + "/");
        Thread.sleep(1000L * Integer.getInteger("seconds", 60));
        app.destroy();
    }
}
