// Stand-in for the Mapbox Maps SDK annotation plugin: a point annotation made by PointAnnotationManager.
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Point;

/**
 * Unlike the Mapbox SDK's annotation, this one's point and icon cannot change after creation.
 */
public class PointAnnotation {
    private final String featureIdentifier;
    private final Point point;
    private final Bitmap iconImage;
    private final JsonElement data;

    PointAnnotation(String featureIdentifier, Point point, Bitmap iconImage, JsonElement data) {
        this.featureIdentifier = featureIdentifier;
        this.point = point;
        this.iconImage = iconImage;
        this.data = data;
    }

    public String getFeatureIdentifier() {
        return featureIdentifier;
    }

    public Point getPoint() {
        return point;
    }

    public Bitmap getIconImage() {
        return iconImage;
    }

    public JsonElement getData() {
        return data;
    }
}
