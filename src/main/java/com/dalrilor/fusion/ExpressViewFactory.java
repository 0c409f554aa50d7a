package com.dalrilor.fusion;

import android.content.Context;

public class ExpressViewFactory extends BaseAdFactory {

    /**
     * The holder builds the single factory when it is first loaded.
     */
    public abstract static class InstanceHolder {
        public static ExpressViewFactory instance = new ExpressViewFactory();

        public static ExpressViewFactory getInstance() {
            return instance;
        }
    }

    /**
     * Rejects every construction after the one made by the holder.
     */
    public ExpressViewFactory() {
        if (ExpressViewFactory.InstanceHolder.getInstance() != null) {
            throw new RuntimeException("Singleton ...");
        }
    }

    public static ExpressViewFactory getInstance() {     // 获取该单例对象
        return ExpressViewFactory.InstanceHolder.getInstance();
    }

    @Override
    public ExpressAdView createView(Context mContext) {
        // Each call returns a new view; only the factory is shared.
        return new DefaultExpressAdView(mContext);
    }
}
