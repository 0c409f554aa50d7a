package ad.render;

public interface AdListener2
{
    /**
     * Errors arrive as a bare int code with no message.
     */
    void onAdError(int errorCode);

    void onADExposed();

    void onAdClosed();

    void onAdLoaded();
}
