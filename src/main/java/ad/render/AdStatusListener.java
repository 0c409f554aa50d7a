package ad.render;

/**
 * Callbacks for an ad's lifecycle: load, exposure, close, and failure reported as an int error
 * code.
 */
public interface AdStatusListener
{
    void onAdError(int errorCode);

    void onADExposed();

    void onAdClosed();

    void onAdLoaded();
}
