// Stand-in for Google Maps' Circle (Play Services are not served here): a circle on the ground kept by the plain map.
package com.google.android.gms.maps.model;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Made by GoogleMap.addCircle. Equal only to itself. The radius is in meters on the ground; the
 * stroke width in screen pixels. Changes redraw the map; remove() takes the circle off it.
 */
public final class Circle {
    private final Runnable onChange;
    private final Consumer<Circle> onRemove;
    private LatLng center;
    private double radius;
    /**
     * Fixed once made here; the real Circle also has setters for stroke, fill and z-index.
     */
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private final float zIndex;

    /** Not in the real API: the map's hooks, to redraw after a change and to forget the circle. */
    public Circle(CircleOptions options, Runnable onChange, Consumer<Circle> onRemove) {
        this.onChange = onChange;
        this.onRemove = onRemove;
        this.center = Objects.requireNonNull(options.getCenter(), "center cannot be null");
        this.radius = options.getRadius();
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.zIndex = options.getZIndex();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = Objects.requireNonNull(center, "center cannot be null");
        onChange.run();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        if (radius < 0) {
            throw new IllegalArgumentException("radius must be zero or greater");
        }
        this.radius = radius;
        onChange.run();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        onRemove.accept(this);
    }

    @Override
    public String toString() {
        return "Circle(" + center.latitude + ", " + center.longitude + ", " + radius + " m)";
    }
}
