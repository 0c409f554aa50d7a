/*
 * Receives the rendered ad view, or the reason rendering failed.
 */
package com.dalrilor.fusion;

import android.view.View;

public interface ExpressRenderListener {
    void onViewReady(View views);
    void onRenderFailed(RenderError error);
}
