// Stand-in for Google Maps' Polyline (Play Services are not served here): a line kept by the plain map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Made by GoogleMap.addPolyline. Equal only to itself (the app keeps polylines as map keys).
 * Changes redraw the map; remove() takes the polyline off it. Width is in screen pixels.
 */
public final class Polyline {
    private final Runnable onChange;
    private final Consumer<Polyline> onRemove;
    private List<LatLng> points;
    private int color;
    private float width;
    private boolean visible;
    /**
     * Clickable, z-index and pattern are fixed once made; the real Polyline has a setter for each.
     */
    private final boolean clickable;
    private final float zIndex;
    private final List<PatternItem> pattern;

    /** Not in the real API: the map's hooks, to redraw after a change and to forget the polyline. */
    public Polyline(PolylineOptions options, Runnable onChange, Consumer<Polyline> onRemove) {
        this.onChange = onChange;
        this.onRemove = onRemove;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.visible = options.isVisible();
        this.clickable = options.isClickable();
        this.zIndex = options.getZIndex();
        this.pattern = options.getPattern();
    }

    /** A copy. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        onChange.run();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        onChange.run();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isClickable() {
        return clickable;
    }

    public float getZIndex() {
        return zIndex;
    }

    /** Null: a solid line. */
    public List<PatternItem> getPattern() {
        return pattern;
    }

    public void remove() {
        onRemove.accept(this);
    }

    @Override
    public String toString() {
        return "Polyline(" + points.size() + " points)";
    }
}
