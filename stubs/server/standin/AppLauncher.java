/*
 * Stand-in for the phone that hosts the app: starts the stand-in server, then launches MainActivity
 * under Robolectric as the launcher would, lets its looper and background requests run, follows the
 * activities it starts, and prints the screen reached, the page's URL and any toast or dialog.
 * Run: mvn -q test -Dtest=AppLauncher [-Dstandin.settings=FILE -Dstandin.files=DIR]
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolia.yltogether.MainActivity;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Launches MainActivity under Robolectric and, unlike a phone, ends the run once three seconds
 * pass with no newly started activity, server request or toast, then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** Runs the main looper, with background work going on, until done or the time is up. */
    public static boolean runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Launches the app's launcher activity and follows it until it has been quiet for three seconds. */
    private static Activity launch(WsiServer server) {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            int before = server.requests.size() + ShadowToast.shownToastCount();
            runUntil(() -> false, 200);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("started: " + next.getComponent().getShortClassName());
                dialogsBefore = ShadowDialog.getShownDialogs().size();
                // Unlike Android, which resolves and may reuse activities itself, each started
                // intent with a component is built here as a new activity, and that one becomes
                // the screen reported.
                current = Robolectric.buildActivity(activityClass(next), next).setup().get();
            } else if (next != null) {
                // An intent without a component is only printed; nothing resolves it as Android
                // would.
                System.out.println("handed to the system: " + next);
            }
            if (next != null || before != server.requests.size() + ShadowToast.shownToastCount())
                quietSince = System.currentTimeMillis();
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int dialogsBefore;

    @Test
    public void launch() throws Exception {
        WsiServer server = new WsiServer(new File(System.getProperty("standin.settings", "stubs/server/standin/init.properties")),
                new File(System.getProperty("standin.files", "src/main/assets"))).start();
        try {
            Activity screen = launch(server);
            System.out.println("server saw: " + server.requests);
            System.out.println("screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : ""));
            ViewGroup content = screen.findViewById(android.R.id.content);
            if (content.getChildCount() > 0 && content.getChildAt(0) instanceof WebView)
                System.out.println("page: " + shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
            if (ShadowToast.shownToastCount() > 0)
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (Dialog dialog : dialogs.subList(dialogsBefore, dialogs.size())) {
                TextView message = dialog.findViewById(android.R.id.message);
                if (dialog.isShowing() && dialog instanceof AlertDialog)
                    System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + (message == null ? "" : message.getText()));
            }
        } finally {
            server.stop();
        }
    }
}
