// Stand-in for Google Maps' Marker (Play Services are not served here): a point kept by the plain map, drawn as its icon.
package com.google.android.gms.maps.model;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Made by GoogleMap.addMarker. Equal only to itself (the app keeps markers as map keys). Changes
 * redraw the map; remove() takes the marker off it, after which changes have no effect on screen.
 */
public final class Marker {
    private final Runnable onChange;
    private final Consumer<Marker> onRemove;
    private LatLng position;
    private BitmapDescriptor icon;
    /**
     * Anchor and z-index are fixed once made; the real Marker has setAnchor and setZIndex.
     */
    private final float anchorU;
    private final float anchorV;
    private boolean draggable;
    private final float zIndex;
    private Object tag;

    /** Not in the real API: the map's hooks, to redraw after a change and to forget the marker. */
    public Marker(MarkerOptions options, Runnable onChange, Consumer<Marker> onRemove) {
        this.onChange = onChange;
        this.onRemove = onRemove;
        this.position = Objects.requireNonNull(options.getPosition(), "latlng cannot be null - a position is required.");
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.draggable = options.isDraggable();
        this.zIndex = options.getZIndex();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = Objects.requireNonNull(latLng, "latlng cannot be null");
        onChange.run();
    }

    /** Null draws the default marker. */
    public void setIcon(BitmapDescriptor iconDescriptor) {
        icon = iconDescriptor;
        onChange.run();
    }

    /** Not in the real API: the icon the map draws (null: the default marker). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Not in the real API: the icon point drawn at the position, as fractions of its width. */
    public float getAnchorU() {
        return anchorU;
    }

    /** Not in the real API: the icon point drawn at the position, as fractions of its height. */
    public float getAnchorV() {
        return anchorV;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean isDraggable) {
        draggable = isDraggable;
    }

    public float getZIndex() {
        return zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        onRemove.accept(this);
    }

    @Override
    public String toString() {
        return "Marker(" + position.latitude + ", " + position.longitude + ")";
    }
}
