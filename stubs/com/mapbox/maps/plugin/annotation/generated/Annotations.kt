// Stand-in for the Mapbox Maps SDK annotation plugin: point annotations (drawn as their icon,
// centred) and polylines (drawn as strokes), their options and managers.
package com.mapbox.maps.plugin.annotation.generated

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.gson.JsonElement
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import kotlin.math.abs

fun AnnotationPlugin.createPointAnnotationManager() = PointAnnotationManager(mapView).also { pointManagers.add(it) }

fun AnnotationPlugin.createPolylineAnnotationManager(config: AnnotationConfig) =
    PolylineAnnotationManager(mapView, config).also { polylineManagers.add(it) }

fun interface OnPointAnnotationClickListener {
    fun onAnnotationClick(annotation: PointAnnotation): Boolean
}

class PointAnnotationOptions {
    internal var point: Point? = null
    internal var iconImage: Bitmap? = null
    /**
     * Not read by this manager, so annotations cannot be dragged here, while the Mapbox SDK lets
     * the user drag draggable annotations.
     */
    internal var draggable = false
    internal var iconAnchor: IconAnchor? = null
    internal var data: JsonElement? = null
    fun withPoint(point: Point) = apply { this.point = point }
    fun withIconImage(iconImage: Bitmap) = apply { this.iconImage = iconImage }
    fun withDraggable(draggable: Boolean) = apply { this.draggable = draggable }
    fun withIconAnchor(iconAnchor: IconAnchor) = apply { this.iconAnchor = iconAnchor }
    fun withData(data: JsonElement) = apply { this.data = data }
}

class PointAnnotationManager internal constructor(private val mapView: MapView) {
    private val items = ArrayList<PointAnnotation>()
    private val clickListeners = ArrayList<OnPointAnnotationClickListener>()
    private var nextId = 0L

    /** A copy, so callers may delete while they walk it. */
    val annotations: List<PointAnnotation> get() = items.toList()

    fun create(options: List<PointAnnotationOptions>) = options.map {
        PointAnnotation((nextId++).toString(), it.point!!, it.iconImage, it.data)
    }.also { items.addAll(it); mapView.invalidate() }

    fun delete(annotation: PointAnnotation) {
        items.remove(annotation)
        mapView.invalidate()
    }

    fun deleteAll() {
        items.clear()
        mapView.invalidate()
    }

    fun addClickListener(listener: OnPointAnnotationClickListener) = clickListeners.add(listener)

    internal fun draw(canvas: Canvas, map: MapboxMap) {
        for (a in items) {
            val icon = a.iconImage ?: continue
            val p = map.pixelForCoordinate(a.point)
            // The icon is always centred on the point, whatever iconAnchor says; the Mapbox SDK
            // positions it by the anchor.
            canvas.drawBitmap(icon, p.x - icon.width / 2f, p.y - icon.height / 2f, null)
        }
    }

    /** The topmost annotation whose icon covers (x, y) goes to the listeners until one consumes it. */
    internal fun click(x: Float, y: Float): Boolean {
        val hit = items.lastOrNull {
            val p = mapView.getMapboxMap().pixelForCoordinate(it.point)
            it.iconImage != null && abs(p.x - x) <= it.iconImage.width / 2f && abs(p.y - y) <= it.iconImage.height / 2f
        } ?: return false
        return clickListeners.any { it.onAnnotationClick(hit) }
    }
}

class PolylineAnnotationOptions {
    internal var points: List<Point> = emptyList()
    internal var lineColor = Color.BLACK
    internal var lineOpacity = 1.0
    internal var lineWidth = 1.0
    fun withPoints(points: List<Point>) = apply { this.points = points }
    fun withLineColor(lineColor: Int) = apply { this.lineColor = lineColor }
    fun withLineOpacity(lineOpacity: Double) = apply { this.lineOpacity = lineOpacity }
    fun withLineWidth(lineWidth: Double) = apply { this.lineWidth = lineWidth }
}

/**
 * config is kept but not used: lines always draw under point annotations, while the Mapbox SDK
 * places its layer below belowLayerId.
 */
class PolylineAnnotationManager internal constructor(private val mapView: MapView, val config: AnnotationConfig) {
    private val items = ArrayList<PolylineAnnotationOptions>()

    /**
     * Returns nothing and keeps the options themselves; the Mapbox SDK returns the created
     * PolylineAnnotation objects.
     */
    fun create(options: List<PolylineAnnotationOptions>) {
        items.addAll(options)
        mapView.invalidate()
    }

    fun deleteAll() {
        items.clear()
        mapView.invalidate()
    }

    internal fun draw(canvas: Canvas, map: MapboxMap) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
        for (line in items) {
            paint.color = line.lineColor
            paint.alpha = (Color.alpha(line.lineColor) * line.lineOpacity).toInt()
            paint.strokeWidth = (line.lineWidth * mapView.resources.displayMetrics.density).toFloat()
            val p = line.points.map { map.pixelForCoordinate(it) }
            for (i in 1 until p.size) canvas.drawLine(p[i - 1].x, p[i - 1].y, p[i].x, p[i].y, paint)
        }
    }
}
