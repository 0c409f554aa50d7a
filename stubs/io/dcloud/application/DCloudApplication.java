package io.dcloud.application;

import android.app.Application;

/**
 * Stand-in for the DCloud uni-app runtime's Application, which no registry serves. The runtime
 * (its JS engine and pages) is not rebuilt: this is a plain Application so that the app's own
 * Application subclass can run.
 */
public class DCloudApplication extends Application {
}
