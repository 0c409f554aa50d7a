package com.dalrilor.fusion;

/**
 * Receives the platform shown when rendering finishes, and whether rendering goes with a download.
 */
public interface DownloadRenderCallback {
    void onRenderFinish(String currentShowPlatform);

    void setRenderWithDownload(boolean isDownloadRender);
}
