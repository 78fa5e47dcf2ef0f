/*
 * Collects the settings a Guide reads, through chaining setters. The fields are package-private,
 * so Guide and its mask read them directly. Defaults are alpha 150, zero padding and corner, style
 * 1 (rounded) and no target. Nothing is checked here: the mask clamps alpha when it is made, and
 * unknown styles, anchors or fits fall back to defaults in Guide.
 */
package com.fentaria.view.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up a guide: the view to highlight, how dark the rest goes (alpha 0-255), the highlight's
 * padding and corner (dp) and shape (0 rectangle, 1 rounded rectangle, 2 circle), and the
 * hints around it.
 */
public class GuideBuilder {

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    View targetView;
    int alpha = 150;
    int highTargetCorner;
    int highTargetPadding;
    int highTargetGraphStyle = 1;
    OnVisibilityChangedListener onVisibilityChangedListener;
    /**
     * Kept in insertion order, which is both the stacking order of the hint views and how they are
     * matched to children at layout.
     */
    final List<Component> components = new ArrayList<>();

    public GuideBuilder setTargetView(View view) {
        targetView = view;
        return this;
    }

    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        highTargetCorner = corner;
        return this;
    }

    public GuideBuilder setHighTargetPadding(int padding) {
        highTargetPadding = padding;
        return this;
    }

    public GuideBuilder setHighTargetGraphStyle(int style) {
        highTargetGraphStyle = style;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        onVisibilityChangedListener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public Guide createGuide() {
        // The guide keeps this builder rather than a copy, so later setter calls take effect when
        // the guide is next shown, laid out or drawn.
        return new Guide(this);
    }
}
