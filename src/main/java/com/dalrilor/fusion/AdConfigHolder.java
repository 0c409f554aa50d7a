/*
 * Holds a list of items, null until setItems is called, and a ConfigProvider fetched once in the
 * constructor from the ServiceRegistry singleton for the given context.
 */
package com.dalrilor.fusion;

import android.content.Context;

import java.util.List;

public final class AdConfigHolder {
    public List items;
    public final ConfigProvider manager;

    public AdConfigHolder(Context context){
        this.manager = (ConfigProvider) ServiceRegistry.getInstance().obtain(context);
    }

    public List getItems(){
        return this.items;
    }

    public void setItems(List models){
        this.items = models;
    }

    public ConfigProvider getManager(){
        return this.manager;
    }
}
