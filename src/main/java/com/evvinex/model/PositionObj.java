/*
 * Links a server fence id to the AMap shape drawn for it, so code holding a shape can find its
 * fence id, and code holding an id can reach the shape. type tells which of circle and polygon to
 * read.
 */
package com.evvinex.model;

import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.Polygon;

/**
 * One attendance fence drawn on the 2D map. type 1 is a circle (circle is set), type 2 a polygon
 * (polygon is set); id is the server's id of the fence.
 */
public class PositionObj {
    private String id;
    private int type;
    /**
     * Only the field that matches type is expected to be set; the other stays null.
     */
    private Circle circle;
    private Polygon polygon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public void setPolygon(Polygon polygon) {
        this.polygon = polygon;
    }
}
