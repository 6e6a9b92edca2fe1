// Stand-in for the Mapbox Maps SDK annotation plugin: holds the map's annotation managers and
// draws their annotations, lines under points.
package com.mapbox.maps.plugin.annotation

import android.graphics.Canvas
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager

val MapView.annotations get() = annotationPlugin

class AnnotationConfig(val belowLayerId: String, val layerId: String, val sourceId: String)

class AnnotationPlugin internal constructor(internal val mapView: MapView) {
    internal val pointManagers = ArrayList<PointAnnotationManager>()
    internal val polylineManagers = ArrayList<PolylineAnnotationManager>()

    internal fun draw(canvas: Canvas, map: MapboxMap) {
        polylineManagers.forEach { it.draw(canvas, map) }
        pointManagers.forEach { it.draw(canvas, map) }
    }

    internal fun click(x: Float, y: Float) = pointManagers.any { it.click(x, y) }
}
