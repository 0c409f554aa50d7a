/*
 * Android IInterface contract that supplies one string identifier.
 */
package com.dalrilor.fusion;

import android.os.IInterface;

public interface IdProvider  extends IInterface {

    String getId();
}
