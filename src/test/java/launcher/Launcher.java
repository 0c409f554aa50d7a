package launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalio.ble.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.ble.support.Crc32Util;
import standin.PreviewServer;

/**
 * Plays the JS runtime's part: starts one screen with the given Intent extras, behind the
 * integrity checks as the tests do, optionally clicks a view, prints the texts shown and writes
 * target/screen.png. Run it with
 * mvn test -Dtest=Launcher -Dscreen=com.evdalio.ble.HelpActivity -Dextras=bleFlag:b=true -Dclick=iv_back
 * Extras are comma-separated key=value (a String), key:b=true (a boolean) or key:i=1 (an int).
 * -Dserve=<folder> starts the stand-in server (PreviewServer) on that folder, -Dwait=<ms> lets the
 * screen run that long before the texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
        // A phone has shared storage; Robolectric starts with none.
        ShadowEnvironment.addExternalDir("sdcard");
        Class<? extends Activity> screen = Class.forName(System.getProperty("screen")).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        String extras = System.getProperty("extras", "");
        // -Dserve=<folder>: the stand-in server of the preview and resource screens serves it; its
        // URL takes the place of {server} in the extras and is the resource server's setting.
        if (!System.getProperty("serve", "").isEmpty()) {
            PreviewServer server = new PreviewServer(new File(System.getProperty("serve")));
            server.start();
            System.setProperty("watchface.resourceUrl", server.url());
            extras = extras.replace("{server}", server.url());
        }
        // A comma starts the next extra only before its key, so a JSON value may hold commas.
        for (String extra : extras.split(",(?=[\\w:]+=)")) {
            if (extra.isEmpty()) {
                continue;
            }
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            if (key.endsWith(":b")) {
                intent.putExtra(key.substring(0, key.length() - 2), Boolean.parseBoolean(value));
            } else if (key.endsWith(":i")) {
                intent.putExtra(key.substring(0, key.length() - 2), Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        String click = System.getProperty("click", "");
        if (!click.isEmpty()) {
            activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName())).performClick();
            ShadowLooper.idleMainLooper();
        }
        // -Dwait=<ms>: the screen's downloads and delayed steps run for that long first.
        for (long end = System.currentTimeMillis() + Long.getLong("wait", 0); System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        System.out.println("screen " + screen.getName() + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png.getAbsolutePath());
    }

    public static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
