/*
 * A scope node for an ad view in a tree kept in a shared registry. Construction stamps the view
 * with the slot's scope ID and registers the node under that ID. It also builds an impression
 * tracker that refers back to the node. Children are kept in a map keyed by ID, and
 * bindInteraction feeds the interaction's media and template tracking into the tracker before
 * handing it to the view.
 */
package com.dalrilor.fusion;

import com.dalrilor.fusion.slot.AdSlotConfig;
import com.dalrilor.fusion.interaction.AdInteraction;
import com.dalrilor.fusion.spec.MediaSpec;
import com.dalrilor.fusion.spec.TemplateSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告视图作用域节点，维护子节点并持有曝光追踪器
 */
public class ViewScopeNode implements InteractionEvent {
    public final AdScopeView view;
    public InteractionEvent parent;
    public InteractionEvent child;
    public boolean hasSpec = false;
    public final int index;
    /**
     * Registry shared with other nodes, keyed by scope view ID; the constructor adds this node to
     * it.
     */
    public final Map reg;
    /**
     * Keyed by child ID, so a second child with the same ID replaces the first.
     */
    public final Map children = new HashMap();
    public final EventTracker tracker;

    public ViewScopeNode(AdScopeView view,AdSlotConfig slotConfig, Map reg, int index) {
        this.view = view;
        // Must run before reg.put below, because getId reads the ID back from the view.
        view.setScopeViewID(slotConfig.getScopeViewId());
        view.setExposureListener(slotConfig);
        this.reg = reg;
        reg.put(getId(), this);
        // The tracker gets this node, so it is built only after the view and registry are set up.
        this.tracker = new ImpressionTracker(view.getContext(), slotConfig.getTrackConfig(),this, slotConfig.getTrackExtras());
        this.index = index;
    }

    @Override
    public void addChild(InteractionEvent child) {
        children.put(child.getId(), child);
    }

    @Override
    public String getId() {
        return view.getScopeViewID();
    }


    public void setParent(InteractionEvent parent) {
        this.parent = parent;
    }

    public void setChild(InteractionEvent child) {
        this.child = child;
    }

    @Override
    public InteractionEvent getParent() {
        return parent;
    }

    @Override
    public AdScopeView getView() {
        return view;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public int childCount() {
        // The map is final and always created, so this test never fails; the count is simply the
        // number of distinct child IDs.
        if (children != null) return children.size();
        return 0;
    }

    public List childList() {
        // Returns a new list built from the map's values in no set order, or null rather than an
        // empty list when there are no children.
        if (children != null && !children.isEmpty())
            return new ArrayList(children.values());
        return null;
    }

    public Map getRegistry() {
        return reg;
    }

    @Override
    public EventTracker getTracker() {
        return tracker;
    }

    public void bindInteraction(AdInteraction interaction) {
        MediaSpec spec = interaction.getMediaSpec();
        TemplateSpec ts = interaction.getTemplateSpec();

        if (spec != null) {
            tracker.addTracking(spec.getTrackType(), spec.getTrackData());
        }
        if (ts != null) {
            tracker.addTracking(ts.getTrackType(), ts.getTrackData());
        }
        // The flag only ever turns on here and nothing shown clears it, so one interaction with
        // either spec marks the node for good.
        if (spec != null || ts != null) {
            hasSpec = true;
        }
        // The view receives the interaction even when neither spec is present.
        view.applyInteraction(interaction);
    }

    @Override
    public boolean hasSpec() {
        return hasSpec;
    }

}
