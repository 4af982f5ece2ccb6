package edu.evbetra.host;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as the device would (README, "Start"): the manifest's LAUNCHER activity in the
 * Application the manifest names, with the server setting pointed at the stand-in server given by
 * -Dstub.webserver=host:port. It follows each screen the app opens by itself and writes a PNG of
 * each to target/screens/; it stops at the first screen that waits for the user.
 * Run only on request (mvn test -Dtest=AppLauncher); it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Screens.start(intent);
        for (int n = 1; screen != null && n <= 20; n++) {
            File png = new File("target/screens", String.format("%02d-%s.png", n, screen.getClass().getSimpleName()));
            Screens.idle();
            Screens.writePng(screen, png);
            System.out.println("screen " + n + ": " + screen.getClass().getName() + " -> " + png);
            if (screen instanceof TabActivity) {
                // the tab the shell opens on, drawn as its own screen (see Screens.startTab)
                screen = Screens.startTab((TabActivity) screen, "0");
                continue;
            }
            screen = nextScreen(screen);
        }
    }

    private static Activity nextScreen(Activity screen) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Screens.idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return Screens.start(next);
            }
        }
        return null;
    }
}
