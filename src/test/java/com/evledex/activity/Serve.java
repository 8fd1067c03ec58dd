/*
 * Robolectric entry point that runs the app as a local server. It builds MainActivity, clicks
 * Start and builds the ZebraService that the click started, then prints its port. It keeps the
 * main looper idling for the requested seconds, then clicks Stop and destroys the service.
 */
package com.evledex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evledex.constants.GlobalCfg;
import com.evledex.service.ZebraService;
import com.mm.zebra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's start under Robolectric (not one of the tests): launches the activity, presses Start
 * and serves requests for -Dseconds=N seconds; -DupdateUrl=… is where it checks for updates.
 */
@RunWith(RobolectricTestRunner.class)
public class Serve {

    /** Presses Start and creates the service it starts, as Android would. */
    public static ServiceController<ZebraService> start(Activity activity) {
        activity.findViewById(R.id.btn_start).performClick();
        // getNextStartedService returns the Intent issued by the Start click; create and then
        // startCommand run the service lifecycle as the system would.
        return Robolectric.buildService(ZebraService.class,
                shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void serve() throws Exception {
        GlobalCfg.updateUrl = System.getProperty("updateUrl", "http://127.0.0.1:8000/version");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<ZebraService> service = start(activity);
        System.out.println("zebra: serving on 127.0.0.1:" + service.get().getPort());
        // Twenty passes of 50 ms make one second, so the default of 60 gives 1200 passes. Each
        // pass idles the main looper so that posted UI work runs.
        for (long i = Long.getLong("seconds", 60) * 20; i > 0; i--) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        activity.findViewById(R.id.btn_stop).performClick();
        service.destroy();
    }
}
