/*
 * Keeps the list of installed apps as a JSON array under one shared-preference key of the given
 * activity. Each change loads the whole list, edits it in memory and writes it back. Entries are
 * matched by their type field, which holds the package's app id.
 */
package app.ble.support;

import com.alibaba.fastjson.JSON;
import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.device.AppInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppInstallStore {
    public static final String INSTALL_KEY = "app_install_key";

    public static void installFromFile(String source, BaseActivity activity) {
        try {
            AppInfo app = AppPackageParser.parseAppInfo(source);
            // Packages whose declared app type is "watchface" are never added to the list.
            if ("watchface".equals(app.detail)) {
                return;
            }
            List<AppInfo> installed = loadInstalledApps(activity);
            // Removing any entry with the same id first makes a reinstall replace the old entry
            // instead of adding a second one.
            removeById(installed, app.type);
            installed.add(app);
            saveInstalledApps(installed, activity);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void removeApp(AppInfo app, BaseActivity activity) {
        List<AppInfo> installed = loadInstalledApps(activity);
        removeById(installed, app.type);
        saveInstalledApps(installed, activity);
    }

    public static void uninstallFromFile(String source, BaseActivity activity) {
        try {
            int appId = AppPackageParser.readAppId(source);
            List<AppInfo> installed = loadInstalledApps(activity);
            removeById(installed, appId);
            saveInstalledApps(installed, activity);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<AppInfo> loadInstalledApps(BaseActivity activity) {
        List<AppInfo> result;
        String saved = activity.getSharedPre(INSTALL_KEY);
        if (saved != null && !"".equals(saved)) {
            try {
                result = JSON.parseArray(saved, AppInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                result = new ArrayList<>();
                // A stored value that cannot be parsed is overwritten with an empty array, so
                // later loads start from an empty list.
                saveInstalledApps(result, activity);
            }
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    public static void removeById(List<AppInfo> apps, int id) {
        if (apps.size() > 0) {
            for (AppInfo app : apps) {
                if (app.type == id) {
                    apps.remove(app);
                    // Returning right after the removal leaves the for-each loop before its
                    // iterator can see the changed list and throw. Only the first entry with the
                    // id is removed.
                    return;
                }
            }
        }
    }

    public static void saveInstalledApps(List<AppInfo> installed, BaseActivity activity) {
        activity.setSharePre(INSTALL_KEY, JSON.toJSONString(installed));
    }
}
