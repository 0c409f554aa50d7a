/*
 * Callbacks for a view attaching, detaching, starting play and pausing.
 */
package com.dalrilor.fusion;

public interface ViewEventListener {

    void onViewAttached();
    void onViewDetached();

    void onPlay();

    void onPause();
}
