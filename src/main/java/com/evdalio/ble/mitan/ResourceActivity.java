/*
 * Screen for looking up a resource by id and installing one of its versions. A click on the button
 * reads the id, clears earlier results and runs loadResource on a worker thread; loadResource
 * queries ResourceApi and posts the title, image and version rows back to the main thread.
 * Choosing a version row runs installResource on another worker, which downloads that version to a
 * fixed file and opens BLEActivityMi8BleNew with its path. The static token from the intent goes
 * into every ResourceApi call, so onCreate must run before any lookup.
 */
package com.evdalio.ble.mitan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalio.ble.BLEActivityMi8BleNew;
import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.device.AppInfo;
import com.evdalio.ble.device.AppItemListener;
import com.evdalio.ble.view.CustomTitleBar;

import app.devices.DeviceListView;
import app.ble.support.ToastUtils;
import resource.download.ResourceApi;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import tech.dratera.watchface.R;

public class ResourceActivity extends BaseActivity {
    public TextView titleView;
    public DeviceListView versionList;
    public ImageView imageView;

    /**
     * Static, so the token from the latest onCreate is shared by every instance of this activity.
     */
    public static String token;

    /**
     * Set only after a lookup returns info, and sent to the install screen as resourceID.
     */
    public String resourceId = "";

    public String checkFlag = "";

    /**
     * Runs on a worker thread because the ResourceApi calls block. If the info query returns null,
     * nothing is shown and the versions are not queried.
     */
    public void loadResource(String resId) {
        AppInfo info = ResourceApi.queryResourceInfo(this, token, resId);
        if(info != null) {

            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    resourceId  = resId;
                    titleView.setText(info.title);
                }
            });

            loadImage(info.imageUrl);
            List<AppInfo> list = ResourceApi.queryResourceVersions(this, token, resId);
            if(list != null) {
                new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for(AppInfo item : list) {
                            // Each version becomes a row with the flag true; the list was cleared
                            // before this lookup started.
                            versionList.addDeviceEntry(item, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Downloads into the app's external files folder under resource/tmp.bin, creating the folder
     * if it is absent and deleting any earlier tmp.bin first. The intent carries the path, the
     * resourceId of the last lookup rather than resId, and checkFlag. When the download returns
     * false, nothing is started.
     */
    public void installResource(String resId) {
        String tmpdir = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
        tmpdir = tmpdir + File.separator + "resource";
        if (!new File(tmpdir).exists()) {
            new File(tmpdir).mkdir();
        }
        String filepath = tmpdir + File.separator + "tmp.bin";
        if (new File(filepath).exists()) {
            new File(filepath).delete();
        }
        boolean ret = ResourceApi.downloadFile(this, token, resId, filepath);
        if(ret) {
            Intent intent = new Intent(this, BLEActivityMi8BleNew.class);
            intent.putExtra("filepath", filepath);
            intent.putExtra("resourceID", resourceId);
            intent.putExtra("checkFlag", checkFlag);
            startActivity(intent);
        }
    }

    /**
     * Returns without loading when url is null or empty.
     */
    public final void loadImage(String url) {
        if(url == null) {
            return;
        }
        if(!StringUtils.isNotEmpty(url)) {
            return;
        }
        // Fetching on a new thread keeps network reads off the main thread, which Android does not
        // allow; the bitmap is then set back through the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //显示网络上的图片
                try {
                    URL myFileUrl = new URL(url);
                    // decodeStream returns null for data it cannot decode, which clears the image
                    // view.
                    Bitmap b = BitmapFactory.decodeStream(myFileUrl.openStream());
                    new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(b);
                        }
                    });

                } catch (IOException e) {
                    // An image that cannot be loaded is left out.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resource);

        // A missing extra leaves token or checkFlag null.
        token = getIntent().getStringExtra("token");
        checkFlag = getIntent().getStringExtra("check");

        EditText editText = findViewById(R.id.editTextText);
        Button button = findViewById(R.id.button3);
        titleView = findViewById(R.id.textView9);
        imageView = findViewById(R.id.imageView4);

        CustomTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editString = editText.getText().toString();
                // When the input is empty, a toast asks for an id and nothing is loaded.
                if(StringUtils.isEmpty(editString)) {
                    ToastUtils.showToast(getApplicationContext(), "请输入资源ID");
                    return;
                }

                // Old rows, title and image are cleared first so that the new lookup's results are
                // not mixed with the previous ones.
                versionList.clearDevices();
                titleView.setText("");
                imageView.setImageBitmap(null);

                showLoading();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadResource(editString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // hideLoading is posted from finally so the spinner goes away even
                            // when loadResource throws.
                            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                }
                            });
                        }
                    }
                });
                thread.start();
            }
        });

        // The first listener ignores selections. The second installs the chosen version on a
        // worker thread and again hides the spinner in finally.
        versionList = new DeviceListView(this, R.id.deviceList, new AppItemListener() {
            @Override
            public void onResourceSelected(AppInfo app) {
            }
        }, new AppItemListener() {
            @Override
            public void onResourceSelected(AppInfo app) {
                showLoading();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            installResource(app.resourceId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                                new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                }
                            });
                        }
                    }
                });
                thread.start();
            }
        }, R.layout.listview_item_app2);

        String rsId = getIntent().getStringExtra("rsId");
        if (rsId != null) {
            // The one-second delay lets onCreate finish and versionList exist before the
            // simulated click uses it.
            Thread thread = new Thread(new DelayedClickTask(this, editText, rsId, button));
            thread.start();
        }
    }
}
