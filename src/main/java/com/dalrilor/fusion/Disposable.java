/*
 * Contract for objects that release their resources when dispose is called.
 */
package com.dalrilor.fusion;

public interface Disposable {


    void dispose();
}
