/*
 * Stand-in for the Android host: no device or emulator runs here, so the app runs under
 * Robolectric. It starts the stand-in backend where RemoteServer points, opens the launcher
 * activity that the manifest names, prints what that first screen shows, then ends.
 * Run it with:  mvn -q test -Dtest=AppHost
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordaren.wbambaesthetic.util.RemoteServer;

import java.net.URI;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(Paths.get("stubs/server/backend-data.txt"))
                .start(URI.create(RemoteServer.SERVER_URL).getPort());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("== " + screen.getClass().getSimpleName() + ", backend at " + RemoteServer.SERVER_URL);
            print(screen.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /** Each visible text of the screen, with a field's hint in brackets while it is empty. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
