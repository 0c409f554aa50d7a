package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdalio.ble.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import app.ble.support.Crc32Util;
import standin.PreviewServer;

/**
 * Plays the JS runtime's part: starts one screen with the given Intent extras, behind the
 * integrity checks as the tests do, optionally clicks a view, prints the texts shown and writes
 * target/screen.png. Run it with
 * mvn test -Dtest=Launcher -Dscreen=com.evdalio.ble.HelpActivity -Dextras=bleFlag:b=true -Dclick=iv_back
 * Extras are comma-separated key=value (a String), key:b=true (a boolean) or key:i=1 (an int).
 * -Dsdcard=DIR makes DIR the phone's shared storage (see ExternalStorageDocuments).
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
        // -Dsdcard=DIR: the phone's shared storage is DIR, its Android/data reached as on the phone.
        if (!System.getProperty("sdcard", "").isEmpty()) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("sdcard")));
            ExternalStorageDocuments.register();
        }
        Class<? extends Activity> screen = Class.forName(System.getProperty("screen")).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // -Dstandin names a class whose static start() runs a stand-in server and returns its URL,
        // which takes the place of {standin} in the extras.
        String standin = System.getProperty("standin", "");
        String standinUrl = standin.isEmpty() ? "" : (String) Class.forName(standin).getMethod("start").invoke(null);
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
            String value = extra.substring(extra.indexOf('=') + 1).replace("{standin}", standinUrl);
            if (key.endsWith(":b")) {
                intent.putExtra(key.substring(0, key.length() - 2), Boolean.parseBoolean(value));
            } else if (key.endsWith(":i")) {
                intent.putExtra(key.substring(0, key.length() - 2), Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // -Dwait=ms lets the screen's worker threads post their results to the main looper.
        for (long end = System.currentTimeMillis() + Long.getLong("wait", 0); System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        String click = System.getProperty("click", "");
        if (!click.isEmpty()) {
            activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName())).performClick();
            ShadowLooper.idleMainLooper();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            System.out.println("started " + Shadows.shadowOf(activity).getNextStartedActivity());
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("page: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
