/*
 * Gates application start-up behind four integrity checks: the runtime class name and package, a
 * checksum of the first signing certificate read in two ways, and the class of the
 * PackageManager's internal binder. onCreate runs them in order and returns at the first failure.
 * DCloudApplication's own onCreate and AppInitializer therefore run only when every check passes.
 * Each check reads package data through getPackageManager, and the checks share no state.
 */
package com.evdalio.ble.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import io.dcloud.application.DCloudApplication;

import java.lang.reflect.Field;

import app.ble.support.Crc32Util;

import startup.AppInitializer;

public class AppApplication extends DCloudApplication {

	// Compares the checksum of the first signing certificate with the expected value
	public final boolean verifyApkSignature(Context ctx) {
		try {
			// Only NameNotFoundException is caught, and it leads to the false return at the end.
			PackageInfo info = ctx.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			int signature = -2060088714;
			if (signature == Crc32Util.checksum(info.signatures[0].toByteArray())) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	// Detects a hooked PackageManager by checking the class of its internal mPM binder proxy
	@SuppressLint("PrivateApi")
	public final boolean isPackageManagerProxy() {
		// In an unmodified process mPM holds the generated binder proxy of this class, while a
		// replaced object has another class name.
		String PMS = "android.content.pm.IPackageManager$Stub$Proxy";
		// Stays empty when the reflection below throws, so a failed lookup makes the method return
		// false.
		String mPmStr = "";
		try {
			PackageManager packageManager = getPackageManager();
			Field field = packageManager.getClass().getDeclaredField("mPM");
			field.setAccessible(true);
			Object pm = field.get(packageManager);
			mPmStr = pm.getClass().getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PMS.equals(mPmStr);
	}

	public final boolean isAppClassValid() {
		// getClass gives the runtime class, so a subclass or a moved class fails the comparison
		// even though this code is unchanged.
		String className = getClass().getSimpleName();
		String packageName = getClass().getPackage().getName();
		String classNameValue = "AppApplication";
		String packageNameValue = "com.evdalio.ble.application";
		System.out.println(className + ":" + packageName);
		return classNameValue.equals(className) && packageNameValue.equals(packageName);
	}

	@SuppressLint("PackageManagerGetSignatures")
	public final boolean verifySigningInfo() {
		try {
			PackageInfo packageInfo;
			// From API 28 the signing-certificates flag and signingInfo are used, and below it the
			// older signatures field. One SDK test picks both the flag and the field, so the two
			// must stay in step.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
			} else {
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			}
			int signature = -2060088714;
			Signature[] sigArray = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
				packageInfo.signingInfo.getApkContentsSigners() : packageInfo.signatures;
			if (signature == Crc32Util.checksum(sigArray[0].toByteArray())) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onCreate() {
		// The cheapest name test runs first. Any false result skips both super.onCreate and app
		// initialization.
		if (!isAppClassValid()) {
			return;
		}
		if (!verifyApkSignature(getApplicationContext())) {
			return;
		}
		if (!isPackageManagerProxy()) {
			return;
		}
		if (!verifySigningInfo()) {
			return;
		}
		super.onCreate();
		// Called only after super.onCreate has returned and all four checks have passed.
		AppInitializer.getInstance().init(this);
	}


}
