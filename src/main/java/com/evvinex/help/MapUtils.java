/*
 * Builds AMap 2D option objects for circles and polygons, always with the normal range colours and
 * STROKE_WIDTH. The caller adds them to a map. The *Choose colours are public for callers that
 * mark a selected range. The location check only asks whether the GPS or network provider is
 * switched on; it does not look at permissions.
 */
package com.evvinex.help;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.PolygonOptions;

import java.util.List;

/**
 * AMap 2D helpers for the attendance-range screens: the colours of ranges (normal and selected),
 * range shapes and the location-service check.
 */
public class MapUtils {

    // Fill and border of a range (ARGB).
    public static final int colorCover = 0x4c3fa0f3;
    /**
     * Same hue as colorCover with a higher alpha, so the border shows more strongly than the fill.
     */
    public static final int colorStroke = 0xcc3fa0f3;
    // Fill and border of the selected range.
    public static final int colorCoverChoose = 0x4cf3913f;
    public static final int colorStrokeChoose = 0xccf3913f;

    /**
     * One border width for both builders, so circles and polygons look alike.
     */
    private static final float STROKE_WIDTH = 2f;

    /**
     * True when GPS or network location is switched on.
     */
    public static boolean isLocationEnabled(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service is treated the same as both providers being off.
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A circular range; radius in metres.
     */
    public static CircleOptions createCircle(LatLng center, double radius) {
        return new CircleOptions()
                .center(center)
                .radius(radius)
                .fillColor(colorCover)
                .strokeColor(colorStroke)
                .strokeWidth(STROKE_WIDTH);
    }

    /**
     * A polygonal range through the points in order.
     */
    public static PolygonOptions createPolygon(List<LatLng> points) {
        // addAll takes the points in the list's order, and that order sets the outline's path.
        return new PolygonOptions()
                .addAll(points)
                .fillColor(colorCover)
                .strokeColor(colorStroke)
                .strokeWidth(STROKE_WIDTH);
    }
}
