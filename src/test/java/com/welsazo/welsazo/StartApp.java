/*
 * Starts the local sync server, points Shared.URL at it and sets an ANDROID_ID, then builds the
 * Activation screen at a 1024x768 landscape size. It prints every visible text of the first screen
 * and of any popup showing, and draws both into one PNG. The system properties port, seed,
 * androidId and png override the defaults.
 */
package com.welsazo.welsazo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welsazo.stubs.SyncServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the launcher activity under Robolectric, the app's host, with the sync
 * stand-in from stubs/ behind Shared.URL. Robolectric gives no ANDROID_ID, so a stand-in one is set
 * (-DandroidId). Prints what the first screen shows and writes it to a PNG (-Dpng). Not a test: the
 * name keeps it out of `mvn -B test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started and Shared.URL set before Activation is built, so the screen uses
        // this server from its first request.
        SyncServer server = SyncServer.start(Integer.getInteger("port", 0), System.getProperty("seed", "stubs/seed.json"));
        Shared.URL = server.url();
        System.out.println("Sync stand-in at " + Shared.URL);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, System.getProperty("androidId", "9774d56d682e549c"));

        Activation activity = Robolectric.buildActivity(Activation.class).setup().get();
        // Draining the looper lets work the activity posted during setup, such as showing its
        // popup, happen before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView().getRootView();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // A PopupWindow is its own window and is not drawn by the decor view, so its content is
        // measured with unspecified sizes, laid out at its natural size and drawn onto the same
        // canvas.
        if (popup != null && popup.isShowing()) {
            View content = popup.getContentView();
            content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            System.out.println("== popup ==");
            print(content);
            // The popup is centred horizontally and placed at a quarter of the screen height minus
            // a quarter of its own. For example, a 768-high screen and a 200-high popup give 192 -
            // 50 = 142.
            canvas.translate((screen.getWidth() - content.getWidth()) / 2f, screen.getHeight() / 4f - content.getHeight() / 4f);
            content.draw(canvas);
        }
        String png = System.getProperty("png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
        server.stop();
    }

    private static void print(View v) {
        // Walks the tree depth-first and skips hidden views together with their whole subtree, so
        // only text a user could see is printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
