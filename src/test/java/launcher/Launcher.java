package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdalio.ble.FakeBand;
import com.evdalio.ble.Gallery;
import com.evdalio.ble.activity.ActivityUtil;
import com.evdalio.ble.activity.BaseActivity;
import com.leon.lfilepickerlibrary.LFilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import app.ble.support.AppInstallStore;
import app.ble.support.Crc32Util;
import standin.PreviewServer;

/**
 * Plays the JS runtime's part: starts one screen with the given Intent extras, behind the
 * integrity checks as the tests do, optionally clicks a view, prints the texts shown and writes
 * target/screen.png; the file a click hands to the next screen (its filepath) is kept in target/.
 * Run it with
 * mvn test -Dtest=Launcher -Dscreen=com.evdalio.ble.HelpActivity -Dextras=bleFlag:b=true -Dclick=iv_back
 * Extras are comma-separated key=value (a String), key:b=true (a boolean) or key:i=1 (an int).
 * -Dsdcard=DIR makes DIR the phone's shared storage (see ExternalStorageDocuments).
 * -Dserve=<folder> starts the stand-in server (PreviewServer) on that folder, -Dwait=<ms> lets the
 * screen run that long after it starts and after each click, before the texts are printed.
 * -Dclick takes comma-separated view ids (the screen's, else the shown dialog's), list#row taps
 * that row of the list. -Dband=<name>[:<mac>]
 * puts a stand-in band (FakeBand) in reach, -Dpick=path;path answers the screen's file picker or
 * gallery, -Dtype=id=text;id=text types into those views before the clicks, -Dinstalled=path;path
 * records mini-app packages as installed, -DisDev=1 is the runtime's developer flag.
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
        // -Dband=<name>[:<mac>]: a stand-in band advertising that name is in reach of the screen's
        // scans, its MAC bound on the MAC server stand-in to the limitMac user, Bluetooth on.
        FakeBand band = null;
        String bandOption = System.getProperty("band", "");
        if (!bandOption.isEmpty()) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            int colon = bandOption.indexOf(':');
            band = new FakeBand(colon < 0 ? bandOption : bandOption.substring(0, colon),
                    colon < 0 ? "C8:0F:10:00:00:07" : bandOption.substring(colon + 1));
            if (intent.getStringExtra("limitMac") != null) {
                FakeBand.bind(intent.getStringExtra("limitMac"), band.device.getAddress());
            }
            band.advertise();
        }
        // -DisDev=1: the runtime's developer flag, which ActivityUtil.setD takes from it.
        if (!System.getProperty("isDev", "").isEmpty()) {
            ActivityUtil.setD(Robolectric.buildActivity(Activity.class).get(), System.getProperty("isDev"), "", "", "");
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // -Dinstalled=path;path: mini-app packages recorded as installed, as earlier installs leave them.
        for (String path : System.getProperty("installed", "").split(";")) {
            if (!path.isEmpty()) {
                AppInstallStore.installFromFile(path, (BaseActivity) activity);
            }
        }
        idle(Long.getLong("wait", 0));
        // -Dtype=id=text;id=text: what the user types into those views, before the clicks.
        for (String typed : System.getProperty("type", "").split(";")) {
            if (!typed.isEmpty()) {
                String id = typed.substring(0, typed.indexOf('='));
                ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())))
                        .setText(typed.substring(typed.indexOf('=') + 1));
            }
        }
        Deque<String> picks = new ArrayDeque<>(Arrays.asList(System.getProperty("pick", "").split(";")));
        picks.remove("");
        for (String click : System.getProperty("click", "").split(",")) {
            if (click.isEmpty()) {
                continue;
            }
            String[] idRow = click.split("#");
            int id = activity.getResources().getIdentifier(idRow[0], "id", activity.getPackageName());
            if (idRow.length > 1) {
                FakeBand.tapRow(activity, id, Integer.parseInt(idRow[1]), 0);
            } else {
                // An id that the screen does not hold is one of the dialog shown, e.g. failure_ok.
                View view = activity.findViewById(id);
                (view != null ? view : ShadowDialog.getLatestDialog().findViewById(id)).performClick();
            }
            answerPick(activity, picks);
            if (band != null) {
                band.advertise();
            }
            idle(Long.getLong("wait", 0));
            ShadowLooper.idleMainLooper();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
            System.out.println("started " + started + (started == null ? "" : " " + started.getExtras()));
            // The package a maker hands on is kept as target/<name> after the run, for a look inside
            // or for its install screen's run.
            String handed = started == null ? null : started.getStringExtra("filepath");
            if (handed != null && new File(handed).isFile()) {
                File made = new File("target", new File(handed).getName());
                Files.copy(Paths.get(handed), made.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("made " + made.getPath());
            }
        }
        System.out.println("screen " + screen.getName() + (activity.isFinishing() ? " (finished)" : ""));
        if (band != null) {
            System.out.println("band received " + band.received.size() + " bytes, deleted apps " + band.deletedApps);
        }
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

    /** Lets the screen's worker threads post their results to the main looper for ms. */
    private static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Answers the picker the click started as the user would: the file picker with the next path
     * of picks, the gallery with all of them (one folder), as content URIs of the test gallery.
     */
    private static void answerPick(Activity activity, Deque<String> picks) {
        Intent request = shadowOf(activity).peekNextStartedActivity();
        if (picks.isEmpty() || request == null) {
            return;
        }
        Intent result = new Intent();
        if (Intent.ACTION_PICK.equals(request.getAction())) {
            Gallery.dir = new File(picks.peek()).getParentFile();
            Robolectric.setupContentProvider(Gallery.class, "gallery");
            ClipData clip = ClipData.newRawUri("", Uri.parse("content://gallery/" + new File(picks.poll()).getName()));
            while (!picks.isEmpty()) {
                clip.addItem(new ClipData.Item(Uri.parse("content://gallery/" + new File(picks.poll()).getName())));
            }
            result.setClipData(clip);
        } else if (request.getComponent() != null && LFilePickerActivity.class.getName().equals(request.getComponent().getClassName())) {
            String path = picks.poll();
            result.putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList(path))).putExtra("path", path);
        } else {
            return;
        }
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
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
