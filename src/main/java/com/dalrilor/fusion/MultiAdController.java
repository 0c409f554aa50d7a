/*
 * Drives a primary ad together with notify and carousel child ads taken from one response.
 * requestAds loads the children through loadAd and bindAd, which merge a child with the main ad
 * where needed, wrap it in a view and wire a per-type slot as its callbacks; renderAds then
 * renders them. Shared maps link each view to its slot and each notify target id to a ViewAdState.
 * A notify's show is scheduled on the handler when it renders after the primary is shown, and its
 * hide once it is shown. onDestroy destroys the views, resets the states and removes pending
 * timers.
 */
package com.dalrilor.fusion;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dalrilor.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.prefab.ScopeExpressContainer;

import ad.data.AdObject;
import animation.AnimationConfig;
import notify.NotifyInfo;
import nativeinfo.NativeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多广告控制器
 */
public class MultiAdController extends BaseAdController {

    /**
     * Set when the primary slot is shown and cleared when it closes. While it is true, a notify
     * that finishes rendering gets its show scheduled at once.
     */
    public boolean primaryShown = false;
    /**
     * Notify ad views keyed by bind id. NotifySlot finds its view here by adId, and ViewAdState by
     * notify target id.
     */
    public final Map notifySlots;
    /**
     * Carousel ad views in load order. Whether this list is empty decides whether the primary slot
     * forwards onAdShow.
     */
    public final List carouselSlots;
    /**
     * Maps a wrapped ad's hashCode, boxed to Integer, to the slot bound to it; renderAds reads it
     * back.
     */
    public final Map viewBindings;
    /**
     * Notify show/hide states keyed by notify target id, the same value that is stored as itemKey
     * on the slot.
     */
    public final Map itemStates;
    /**
     * A single handler shared by all states, so show and hide messages from every notify item
     * queue on it.
     */
    public final MessageHandler handler;
    /**
     * Carousel items counted in the current list, minus render failures. Reaching 0 tells the
     * controller slot that all carousel items failed.
     */
    public final AtomicInteger carouselRemaining;

    public MultiAdController(Context context, AdSlotConfig adSlotConfig, AdFormat format) {
        super(context, adSlotConfig, format);
        notifySlots = new HashMap();
        carouselSlots = new ArrayList();
        viewBindings = new HashMap();
        itemStates = new HashMap();
        handler = new MessageHandler(this.context.getApplicationContext());
        carouselRemaining = new AtomicInteger();
    }

    @Override
    public BaseAdSlot createAdSlot() {
        return new PrimarySlot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Notify views are destroyed and their states reset, then carousel views are destroyed,
        // and finally pending show/hide messages are removed so none run after the views are gone.
        clearAds();
        clearCarousel();

        if (handler != null) {
            handler.cancelTimers();
        }
    }

    public final ViewAdState createItemState(NotifyInfo item) {
        // Returns null for a null notify info; bindAd and createAd treat that as no state to
        // register.
        return item != null ? new ViewAdState(item) : null;
    }

    /**
     * Merges the child with the response's main ad, builds a WrappedAd from the result and wires
     * the given slot as its load, render and interaction callback. For example, a child without
     * native content and a null main response merge to null, so nothing is registered and null is
     * returned.
     */
    public AdView bindAd(AdRequestContext requestContext, AdObject adData, BaseAdSlot adSlot) {
        AdObject lastAdData = requestContext.getAdResponse();
        AdObject mergedData = mergeAdData(lastAdData, adData);
        if (mergedData != null) {
            boolean isPrimary = mergedData.hasNativeContent();
            // Data that reports native content keeps the request's config; merged data without it
            // uses the config's fallback.
            AdRequestContext newContext = AdRequestContext.AdRequestContextFactory.create(context, mergedData, requestContext.getAdSlot(), isPrimary ? requestContext.getConfig() : requestContext.getConfig().getFallbackConfig());
            WrappedAd wrappedAd = createNativeView(newContext);
            if (isSlotInstance(adSlot)) {
                ((AdSlot) adSlot).setAdId(mergedData.getBindId());
            }
            wrappedAd.setLoadCallback(adSlot);
            wrappedAd.setRenderCallback(adSlot);
            wrappedAd.setInteractionCallback(adSlot);
            // The slot is recorded under the view's hashCode so renderAds can hand the same slot
            // back when it renders this view.
            viewBindings.put(wrappedAd.hashCode(), adSlot);
            NotifyInfo itemAd = mergedData.getNotify();
            if (itemAd != null) {
                ViewAdState itemState = createItemState(mergedData.getNotify());
                String itemId = itemAd.getTargetId();
                if (isSlotInstance(adSlot)) {
                    ((AdSlot) adSlot).setItemKey(itemId);
                }
                // A state is kept only when it has a non-empty target id. A later item with the
                // same id replaces the earlier state.
                if (itemState != null && !TextUtils.isEmpty(itemId)) {
                    itemStates.put(itemId, itemState);
                }
            }
            return wrappedAd;
        }
        return null;
    }

    public final List getAdItems(AdObject adObject) {
        // Child ads of the response. A null input gives null, which requestAds treats like an
        // empty list.
        return adObject != null ? adObject.getChildAds() : null;
    }

    /**
     * A child with native content is used as it is. Otherwise, when there is a main response, the
     * result copies the main raw data and events. Its native data is the main's, taking the
     * child's content when present, and the bind id, category and notify come from the child. In
     * that branch the main response must have native info. A null child, or a child without
     * content and no main response, gives null.
     */
    public final AdObject mergeAdData(AdObject mainRes, AdObject adData) {
        if (adData != null) {
            if (adData.hasNativeContent()) {
                return adData;
            } else if (mainRes != null) {
                AdObject.AdObjectUpdater adObjectUpdater = new AdObject.AdObjectUpdater(mainRes.getRawData());
                adObjectUpdater.updateEvents(mainRes.getEvents());
                AdNativeInfo mainNativeInfo = mainRes.getNativeInfo();
                NativeInfo.NativeInfoBuilder builder = new NativeInfo.NativeInfoBuilder(mainNativeInfo.getNativeData());
                NativeInfo adNativeInfo = adData.getNativeInfo();
                if (adNativeInfo != null) {
                    builder.setContent(adNativeInfo.getContent());
                }
                adObjectUpdater.updateBindInfo(adData.getBindId(), adData.getCategory());
                adObjectUpdater.updateNotify(adData.getNotify());
                adObjectUpdater.updateNativeInfo(builder);
                return adObjectUpdater;
            }
        }
        return null;
    }

    public void loadAdList(AdRequestContext requestContext, List adList) {
        // Earlier notify and carousel views, bindings and the carousel count are dropped before the
        // new list is loaded.
        notifySlots.clear();
        carouselSlots.clear();
        carouselRemaining.set(0);
        viewBindings.clear();
        // itemStates is not cleared here, so states from an earlier list remain until clearAds
        // runs.
        if (adList != null && !adList.isEmpty()) {
            for (AdObject ad : (List<AdObject>) adList) {
                if (ad != null) {
                    loadAd(requestContext, ad);
                }
            }
        }
    }

    /**
     * Only the NOTIFY and CAROUSEL categories are handled; a child ad of any other category is
     * skipped and gets no view.
     */
    public void loadAd(AdRequestContext requestContext, AdObject ad) {
        AdView adView;
        BaseAdSlot adSlot;
        if ("NOTIFY".equals(ad.getCategory())) {
            adSlot = new NotifySlot();
            adView = bindAd(requestContext, ad, adSlot);
            if (adView != null) {
                // Stored under the ad's bind id, which is the same key NotifySlot.getAdItem looks
                // up.
                notifySlots.put(ad.getBindId(), adView);
            }
        } else if ("CAROUSEL".equals(ad.getCategory())) {
            // Counted before binding, so every CAROUSEL child counts toward the all-failed check.
            carouselRemaining.incrementAndGet();
            adSlot = createCarouselSlot();
            adView = bindAd(requestContext, ad, adSlot);
            carouselSlots.add(adView);
        }
    }

    // 仅判断 slot 非空，类型检查针对的是控制器自身的 adSlot
    public final boolean isSlotInstance(BaseAdSlot slot) {
        return slot != null ? AdSlot.class.isAssignableFrom(adSlot.getClass()) : false;
    }

    public WrappedAd createNativeView(AdRequestContext requestContext) {
        return new WrappedAd(requestContext);
    }

    /**
     * Same construction as createNativeView; createAd uses this one.
     */
    public WrappedAd createNativeViewForCarousel(AdRequestContext requestContext) {
        return new WrappedAd(requestContext);
    }

    public final List collectAds() {
        List result = new ArrayList();
        // Notify views come first, then carousel views in load order, and renderAds renders them
        // in this order.
        result.addAll(notifySlots.values());
        result.addAll(carouselSlots);
        return result;
    }

    public BaseAdSlot createCarouselSlot() {
        return new CarouselSlot();
    }

    public final void clearCarousel() {
        if (carouselSlots != null) {
            // Each carousel view is destroyed before the list is emptied; carouselRemaining is
            // left unchanged.
            Iterator slotIterator = carouselSlots.iterator();

            while (slotIterator.hasNext()) {
                AdView view = (AdView) slotIterator.next();
                view.destroy();
            }

            carouselSlots.clear();
        }

    }

    public final void clearAds() {
        if (notifySlots != null) {
            Iterator notifyIterator = notifySlots.values().iterator();

            while (notifyIterator.hasNext()) {
                AdView adView = (AdView) notifyIterator.next();
                adView.destroy();
            }

            notifySlots.clear();
        }

        if (itemStates != null) {
            // Each state is reset to an empty state string before the map is cleared.
            Iterator stateIterator = itemStates.values().iterator();

            while (stateIterator.hasNext()) {
                AdItemAction item = (AdItemAction) stateIterator.next();
                item.resetState();
            }

            itemStates.clear();
        }

    }

    /**
     * The controller's slot renders through rootView first, if there is one. Then each notify and
     * carousel view renders with the slot that viewBindings holds for it.
     */
    public void renderAds() {
        if (rootView != null) {
            rootView.render(adSlot);
        }

        Iterator adIterator = collectAds().iterator();

        while (adIterator.hasNext()) {
            AdView adView = (AdView) adIterator.next();
            adView.render((RenderOptions) viewBindings.get(Integer.valueOf(adView.hashCode())));
        }

    }

    @Override
    public void requestAds(AdRequestContext requestContext) {
        if (requestContext != null) {
            AdObject response = requestContext.getAdResponse();
            if (response != null) {
                List adItems = getAdItems(response);
                if (adItems != null && !adItems.isEmpty()) {
                    loadAdList(requestContext, adItems);
                    renderAds();
                } else {
                    super.requestAds(requestContext);
                }
            }
        }
    }

    @Override
    public AdView createAd(AdRequestContext requestContext) {
        WrappedAd adView = createNativeViewForCarousel(requestContext);
        AdObject response = requestContext.getAdResponse();
        if (response != null) {
            if (isSlotInstance(adSlot)) {
                ((AdSlot) adSlot).setAdId(response.getBindId());
            }

            NotifyInfo notifyInfo = response.getNotify();
            if (notifyInfo != null) {
                ViewAdState itemState = createItemState(response.getNotify());
                String itemId = notifyInfo.getTargetId();
                if (isSlotInstance(adSlot)) {
                    ((AdSlot) adSlot).setItemKey(itemId);
                }

                if (itemState != null && !TextUtils.isEmpty(itemId)) {
                    itemStates.put(itemId, itemState);
                }
            }
        }

        adView.setLoadCallback(adSlot);
        adView.setRenderCallback(adSlot);
        adView.setInteractionCallback(adSlot);
        return adView;
    }


    /**
     * Slot base that holds the bind id (adId) and notify key (itemKey) used to find its view and
     * its state.
     */
    public abstract class AdSlot extends BaseAdSlot {
        public String adId;
        public String itemKey;
        public final String slotType;

        public AdSlot(String type) {
            slotType = type;
        }

        @Override
        public boolean isPrimary() {
            // True only for the PRIMARY type, which is PrimarySlot.
            return "PRIMARY".equals(slotType);
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public final void setItemKey(String key) {
            itemKey = key;
        }
    }

    /**
     * Runs delayed show and hide requests for notify states.
     */
    public static final class MessageHandler extends BaseHandler {
        public MessageHandler(Context context) {
            super(context.getApplicationContext());
        }

        @Override
        public void onHandleMessage(Message msg) {
            dispatchMessage(msg);
        }

        /**
         * Removes every pending show and hide message at once, whichever state posted it.
         */
        public final void cancelTimers() {
            if (hasMessages(AdItemAction.SHOW_WHAT)) {
                removeMessages(AdItemAction.SHOW_WHAT);
            }

            if (hasMessages(AdItemAction.HIDE_WHAT)) {
                removeMessages(AdItemAction.HIDE_WHAT);
            }

        }

        /**
         * msg.obj must be an AdItemAction; other objects and other what codes are ignored.
         */
        public final void dispatchMessage(Message msg) {
            if (msg != null) {
                Object obj = msg.obj;
                if (obj instanceof AdItemAction) {
                    if (msg.what == AdItemAction.SHOW_WHAT) {
                        ((AdItemAction) obj).showView();
                    }

                    if (msg.what == AdItemAction.HIDE_WHAT) {
                        ((AdItemAction) msg.obj).hideView();
                    }

                }
            }
        }
    }

    /**
     * Show/hide state of one notify item. It keeps a state string and schedules animated showing
     * and hiding of the item's view through the shared handler.
     */
    public class ViewAdState extends AdItemAction {

        public final AnimationConfig adConfig;
        public final NotifyInfo ad;
        /**
         * Starts as idle; NotifySlot sets ready or error, and resetState sets an empty string.
         */
        public String state = "idle";
        /**
         * Set by showView. Until a show has found a view, hideView does nothing.
         */
        public View adView;

        public ViewAdState(NotifyInfo ad) {
            this.ad = ad;
            // ad must be non-null; createItemState returns null rather than calling this with
            // null.
            this.adConfig = ad.getAnimationConfig();
        }

        @Override
        public void setState(String state) {
            this.state = state;
        }

        @Override
        public void hideView() {
            View view = adView;
            if (view != null) {
                // A null animation config means no delay and zero duration.
                int startDelay = this.adConfig != null ? this.adConfig.getStartDelay() : 0;
                long duration = this.adConfig != null ? this.adConfig.getDuration() : 0L;
                ViewAnimator.animateOut(view, startDelay, duration);
            }
        }

        @Override
        public void showView() {
            // A view is found only when the notify target id matches the bind id a notify ad was
            // stored under in notifySlots.
            AdView holder = (AdView) notifySlots.get(ad.getTargetId());
            if (holder != null) {
                adView = holder.getView();
                // Animates only when the controller's container is a ViewGroup. The view is made
                // invisible before animateIn receives it together with the container.
                if (container instanceof ViewGroup) {
                    adView.setVisibility(View.INVISIBLE);
                    ViewGroup container = (ViewGroup) MultiAdController.this.container;
                    int startDelay = adConfig != null ? adConfig.getStartDelay() : 0;
                    long duration = adConfig != null ? adConfig.getDuration() : 0L;
                    ViewAnimator.animateIn(adView, container, startDelay, duration);
                }

            }
        }

        @Override
        public String getState() {
            return state;
        }

        @Override
        public void resetState() {
            state = "";
        }

        @Override
        public void cancelHide() {
            if (handler != null) {
                // removeMessages by what code removes every pending hide message on the shared
                // handler, including those posted by other notify states.
                if (handler.hasMessages(HIDE_WHAT)) {
                    handler.removeMessages(HIDE_WHAT);
                }
            }
        }

        @Override
        public void scheduleHide() {
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = HIDE_WHAT;
                msg.obj = this;
                // Uses the notify info's hide delay, in milliseconds, as the wait before the
                // message runs.
                handler.sendMessageDelayed(msg, ad.getHideDelay());
            }
        }

        @Override
        public void scheduleShow() {
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = SHOW_WHAT;
                msg.obj = this;
                handler.sendMessageDelayed(msg, ad.getShowDelay());
            }
        }
    }

    public abstract static class AdItemAction {
        /**
         * Message what codes for show and hide, shared by every state and by cancelTimers.
         */
        public static int SHOW_WHAT = 17;
        public static int HIDE_WHAT = 18;

        public abstract void setState(String state);

        public abstract void resetState();

        public abstract String getState();

        public abstract void scheduleShow();

        public abstract void scheduleHide();

        public abstract void hideView();

        public abstract void showView();

        public abstract void cancelHide();
    }

    /**
     * Slot for notify ads that passes render, show and click callbacks on to the ViewAdState under
     * its itemKey.
     */
    public class NotifySlot extends AdSlot {
        public NotifySlot() {
            super("NOTIFY");
        }

        @Override
        public void onRenderSuccess(View adView) {
            // Marks the state ready. If the primary is already shown, the show is scheduled here.
            dispatchState("ready");
            if (primaryShown && itemStates != null && getAdItem() != null) {
                AdItemAction adState = (AdItemAction) itemStates.get(itemKey);
                if (adState != null) {
                    adState.scheduleShow();
                }
            }
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            if (itemStates != null && getAdItem() != null) {
                AdItemAction adState = (AdItemAction) itemStates.get(itemKey);
                if (adState != null) {
                    // Once the notify view is shown, its hide is scheduled after the notify's hide
                    // delay.
                    adState.scheduleHide();
                }
            }
        }

        @Override
        public void onRenderFail() {
            dispatchState("error");
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (itemStates != null && getAdItem() != null) {
                AdItemAction adState = (AdItemAction) itemStates.get(itemKey);
                if (adState != null) {
                    // A click drops pending hide messages and hides the view right away.
                    adState.cancelHide();
                    adState.hideView();
                }
            }
        }

        /**
         * The state changes only when both the view (found by adId) and the state (found by
         * itemKey) exist.
         */
        public final void dispatchState(String state) {
            if (getAdItem() != null) {
                AdItemAction itemState = (AdItemAction) itemStates.get(itemKey);
                if (itemState != null) {
                    itemState.setState(state);
                }
            }

        }

        public final AdView getAdItem() {
            return (AdView) notifySlots.get(adId);
        }
    }

    /**
     * Slot for carousel ads that passes rendered views and clicks to an express container and
     * counts render failures.
     */
    public class CarouselSlot extends AdSlot {
        public CarouselSlot() {
            super("CAROUSEL");
        }

        @Override
        public void onRenderSuccess(View adView) {
            super.onRenderSuccess(adView);
            if (container instanceof ScopeExpressContainer) {
                // A rendered carousel view is handed over only when the container is a
                // ScopeExpressContainer.
                ScopeExpressContainer.Bridge.addCarouselView((ScopeExpressContainer) container, adView);
            }
        }

        @Override
        public void onRenderFail() {
            super.onRenderFail();
            // With 3 carousel items, the third failure takes the count from 3 to 2 to 1 to 0 and
            // reports that all failed. One success among them keeps the count above 0, so the
            // report never fires.
            if (carouselRemaining.decrementAndGet() == 0) {
                adSlot.onAllCarouselFailed();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (container instanceof ScopeExpressContainer) {
                ScopeExpressContainer.Bridge.onCarouselClicked((ScopeExpressContainer) container);
            }
        }
    }

    public class PrimarySlot extends AdSlot {

        public PrimarySlot() {
            super("PRIMARY");
        }

        @Override
        public void onAdShow() {
            primaryShown = true;
            // The base show callback fires only when no carousel views are loaded.
            if (carouselSlots.isEmpty()) {
                super.onAdShow();
            }
            if (itemStates != null) {
                AdItemAction state = (AdItemAction) itemStates.get(itemKey);
                // The state under this slot's own itemKey, set in createAd, is shown now if it has
                // already reached ready.
                if (state != null && "ready".equals(state.getState())) {
                    state.scheduleShow();
                }
            }
            if (container instanceof ScopeExpressContainer) {
                ScopeExpressContainer.Bridge.onPrimaryShown((ScopeExpressContainer) container);
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Cleared so that notify views which render after the close are not scheduled to show.
            primaryShown = false;
        }

    }
}
