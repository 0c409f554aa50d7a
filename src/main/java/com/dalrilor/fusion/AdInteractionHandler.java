/*
 * Gates ad clicks on exposure: once attached, the handler registers itself as the event listener
 * of an ExposureHandler, and clicks are forwarded to that handler only after onExposed has fired
 * and before onHidden or resetExposure clears the flag.
 */
package com.dalrilor.fusion;

import android.view.View;

/**
 * 广告交互事件处理类
 */
public class AdInteractionHandler implements AdEventListener3 {
    public ExposureHandler handler;
    public volatile boolean exposed = false;

    @Override
    public void onEvent(AdEventData adEventData) {
        // The event data must be an ExposureHandler; any other type makes this cast throw.
        attach((ExposureHandler) adEventData);
    }

    public void attach( ExposureHandler handler ){
        synchronized(this){
            this.handler = handler;
            // Registering this object lets the handler call onExposed back, which is what opens
            // the click gate.
            handler.setEventListener(this);
        }
    }

    public void handleClick(AdEventKey event, View v, Object options){
        synchronized (this){
            // A click is dropped silently unless an exposure was reported and a handler is
            // attached.
            if(exposed&&handler!=null){
                if(event instanceof ExposureHandler.ClickEvent){
                    handler.performClick(v,(ExposureHandler.ClickEvent) event);
                }
            }
        }
    }

    public void onHidden(Object obj){
        // This write takes no lock and relies on the field being volatile.
        exposed = false;
    }

    public void resetExposure() {
        synchronized( this ){
            exposed = false;
        }
    }

    @Override
    public void onExposed() {
        synchronized (this){
            exposed = true;
        }
    }
}
