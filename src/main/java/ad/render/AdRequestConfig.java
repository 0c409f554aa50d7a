/*
 * Carries a placement id, a timeout and an extra string for an ad request; the nested Builder
 * collects these with chained setters and its build copies them into a fresh config. The Builder's
 * adSource value becomes the placement id, which AdLoader reads along with the timeout.
 */
package ad.render;

public class AdRequestConfig
{

    private String placementId;

    private int timeout;

    private String extra;

    public AdRequestConfig()
    {

    }

    /**
     * 配置builder
     */
    public static class Builder
    {

        private String adSource;

        /**
         * Stays 0 unless timeout() is called, and build copies that 0 unchanged into the config.
         */
        private int timeout;

        private String extra;

        public Builder extra(String extra)
        {
            this.extra = extra;

            return this;
        }

        /**
         * 设置adSource
         */
        public Builder adSource(String adSource)
        {
            this.adSource = adSource;

            return this;
        }

        /**
         * 设置 timeout
         */
        public Builder timeout(int timeout)
        {
            this.timeout = timeout;

            return this;
        }

        /**
         * 构建 config
         */
        public AdRequestConfig build()
        {
            AdRequestConfig adRequestConfig = new AdRequestConfig();

            adRequestConfig.setPlacementId(this.adSource);

            adRequestConfig.setTimeout(this.timeout);

            adRequestConfig.setExtra(this.extra);

            return adRequestConfig;
        }
    }

    /**
     * Returns only the extra string as set by setExtra or the Builder, or null if it was never
     * set; it creates nothing.
     */
    public String build()
    {
        return extra;
    }

    public String getPlacementId()
    {
        return placementId;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    public void setPlacementId(String placementId)
    {
        this.placementId = placementId;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

}
