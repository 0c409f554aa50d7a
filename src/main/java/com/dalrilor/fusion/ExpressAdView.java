/*
 * Drives rendering of an express ad. A renderer is built for the slot config, prepared with the ad
 * object and started, and the outcome is passed on to an ExpressRenderListener. The inner event
 * listener is hooked into the renderer when the renderer owns a listener holder. It reports render
 * success or failure, binds material and handlers onto the rendered container, and attaches
 * optimize handles to clickable views. setRenderListener must come before render for results to
 * arrive, and destroy releases the container before the renderer.
 */
package com.dalrilor.fusion;

import android.content.Context;
import android.view.View;

import com.dalrilor.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.prefab.ScopeExpressContainer;

public class ExpressAdView extends AdBaseView implements RenderableAd {

    public final ExpressRenderer renderer;
    public final InteractionListener innerListener;

    /**
     * When this is null, render outcomes are dropped without notice.
     */
    public ExpressRenderListener renderListener;
    /**
     * Set only after a rendered ScopeExpressContainer has been bound; destroy uses it to stop
     * video and release the container.
     */
    public ScopeExpressContainer expressContainer;

    public ExpressAdView(Context context, AdModel.AdObject adObject, AdSlotConfig adSlotConfig, AdRequest.Info requestInfo) {
        super(context, adObject, adSlotConfig, requestInfo);
        this.renderer = ExpressRenderer.Factory.create(context, adSlotConfig);
        this.innerListener = new ExpressEventListener();
    }

    public final void notifyError(RenderError error) {
        if (renderListener != null) {
            renderListener.onRenderFailed(error);
        }
    }

    /**
     * The container is kept only when the view is a ScopeExpressContainer, but the listener is
     * told the view is ready either way.
     */
    public final void bindContainerView(View view) {
        if (view instanceof ScopeExpressContainer) {
            this.expressContainer = (ScopeExpressContainer) view;
        }
        if (renderListener != null) {
            renderListener.onViewReady(view);
        }
    }

    @Override // com.dalrilor.fusion.RenderableAd
    public View getView() {
        if (this.renderer != null) {
            return this.renderer.getView();
        }
        return null;
    }

    @Override
    public void destroy() {
        super.destroy();

        if (expressContainer != null) {
            expressContainer.stopVideo();
            expressContainer.release();
        }

        if (this.renderer != null) {
            this.renderer.destroy();
        }
    }

    @Override // com.dalrilor.fusion.RenderableAd
    public void setRenderListener(ExpressRenderListener expressRenderListener) {
        this.renderListener = expressRenderListener;
    }

    @Override
    public void render() {
        if (this.renderer == null) {
            return;
        }
        if (adObject == null) {
            notifyError(RenderError.INVALID_MEDIA_STRUCT);
            return;
        }
        if (this.renderer instanceof FrameOwner) {
            if (((FrameOwner) this.renderer).getListenerHolder() != null)
                ((FrameOwner) this.renderer).getListenerHolder().setListener(innerListener);
        }
        if (this.renderer.prepare(adObject)) {
            reporter.report(ReportCodes.EVENT_REPORT_RENDER_CODE, requestInfo);
            this.renderer.render();
        } else {
            notifyError(RenderError.RENDER_PREPARED_ERROR);
        }
    }

    /**
     * Only failures are guarded: reported makes the failure report and error callback happen at
     * most once per listener, while success is reported on every call.
     */
    public class ExpressEventListener implements InteractionListener {
        public boolean reported = false;

        @Override
        public void onInteraction(InteractionEvent interactionEvent) {
            AdScopeView source = interactionEvent.getSource();

            // Only ClickableData sources carry interaction and action types, so other sources are
            // ignored.
            if (!(source instanceof ClickableData)) {
                return;
            }
            String eventType = ((ClickableData) source).getInteractionType();
            String actionType = ((ClickableData) source).getActionType();
            OptimizeHandle optimizeHandle = createHandle(interactionEvent.getSource(), eventType, actionType);

            // When createHandle returns null, the source keeps whatever handle it already had.
            if (optimizeHandle != null) {
                ((ClickableData) source).setHandle(optimizeHandle);
            }
        }

        @Override
        public void onMediaEvent(AdEventListener3 mediaEvent) {
            // Every media event is cast to MediaErrorEvent and handed to onMediaPlay, which has an
            // empty body.
            onMediaPlay((MediaErrorEvent) mediaEvent);

        }

        public void onMediaPlay(MediaErrorEvent mediaErrorEvent) {
        }

        @Override
        public void onRenderFail() {
            if (!reported) {
                reported = true;
                reporter.report(ReportCodes.EVENT_REPORT_RENDER_FAIL_CODE, requestInfo);
                notifyError(RenderError.NULL_EXPRESS_VIEW);
            }
        }

        @Override
        public void onRenderSuccess() {
            reporter.report(ReportCodes.EVENT_REPORT_RENDER_SUCCESS_CODE, requestInfo);

            // Only a ScopeExpressContainer gets render info, material, handlers and video config
            // bound; for any other view the success is still reported, but onViewReady never
            // fires.
            View renderedView = getView();
            if (renderedView instanceof ScopeExpressContainer) {
                ScopeExpressContainer container = (ScopeExpressContainer) renderedView;
                requestInfo.setRenderInfo(ScopeExpressContainer.Binder.getRenderInfo(container));
                ScopeExpressContainer.Binder.bind(container, toMaterial(adObject), getClickHandler(), getEventHandler());
                container.setVideoConfig(slotConfig);
                bindContainerView(renderedView);
            }
        }
    }


}
