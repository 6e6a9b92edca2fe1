// Stand-in for the Mapbox Maps SDK: the map's camera, style and listeners, with a plain linear
// projection (512 px per 360 degrees at zoom 0, times the screen density), and the option classes.
package com.mapbox.maps

import android.graphics.PointF
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.StyleExtension
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.OnMoveListener
import java.util.Locale
import kotlin.math.pow

class MapboxMap internal constructor(private val view: MapView) {
    private var center: Point = Point.fromLngLat(0.0, 0.0)
    private var zoom = 0.0
    internal var style: Style? = null
    internal val clickListeners = ArrayList<OnMapClickListener>()
    internal val moveListeners = ArrayList<OnMoveListener>()

    val cameraState get() = CameraState(center, zoom)

    fun setCamera(options: CameraOptions) {
        options.center?.let { center = it }
        options.zoom?.let { zoom = it }
        view.cameraChanged()
    }

    fun coordinateBoundsForCamera(options: CameraOptions): CoordinateBounds {
        val c = options.center ?: center
        val s = pixelsPerDegree(options.zoom ?: zoom)
        val dLon = view.width / 2 / s
        val dLat = view.height / 2 / s
        return CoordinateBounds(Point.fromLngLat(c.longitude() - dLon, c.latitude() - dLat),
            Point.fromLngLat(c.longitude() + dLon, c.latitude() + dLat))
    }

    /**
     * Builds the style at once and calls onStyleLoaded before returning, unlike Mapbox, which
     * loads the style asynchronously and calls back later.
     */
    fun loadStyle(extension: StyleExtension, onStyleLoaded: (Style) -> Unit) {
        val loaded = Style(extension.styleUri, extension.sources.toList(), extension.layers.toList())
        style = loaded
        onStyleLoaded(loaded)
        view.invalidate()
    }

    internal fun pixelForCoordinate(point: Point) = pixelsPerDegree(zoom).let {
        PointF((view.width / 2 + (point.longitude() - center.longitude()) * it).toFloat(),
            (view.height / 2 - (point.latitude() - center.latitude()) * it).toFloat())
    }

    internal fun coordinateForPixel(x: Float, y: Float) = pixelsPerDegree(zoom).let {
        Point.fromLngLat(center.longitude() + (x - view.width / 2f) / it, center.latitude() - (y - view.height / 2f) / it)
    }

    /**
     * Linear in latitude, unlike Mapbox's Web Mercator, so spacing does not widen toward the
     * poles; at zoom 1 and density 2 it gives 512*2*2/360, about 5.69 px per degree.
     */
    private fun pixelsPerDegree(zoom: Double) = 512 * 2.0.pow(zoom) * view.resources.displayMetrics.density / 360
}

class Style internal constructor(val styleUri: String, internal val sources: List<GeoJsonSource>, internal val layers: List<Layer>) {
    internal var locale: Locale? = null
}

class CameraState internal constructor(val center: Point, val zoom: Double)

fun CameraState.toCameraOptions() = CameraOptions.Builder().center(center).zoom(zoom).build()

/**
 * Holds only centre and zoom; Mapbox's CameraOptions also carries bearing, pitch, padding and
 * anchor.
 */
class CameraOptions private constructor(val center: Point?, val zoom: Double?) {
    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null
        fun center(center: Point) = apply { this.center = center }
        fun zoom(zoom: Double) = apply { this.zoom = zoom }
        fun build() = CameraOptions(center, zoom)
    }
}

class CoordinateBounds internal constructor(val southwest: Point, val northeast: Point) {
    /** The plain map never wraps around the antimeridian, so infiniteBounds changes nothing. */
    fun contains(point: Point, infiniteBounds: Boolean) = point.latitude() in southwest.latitude()..northeast.latitude()
            && point.longitude() in southwest.longitude()..northeast.longitude()
}

enum class ViewAnnotationAnchor { BOTTOM }

/** Unset fields (null) keep their value on update; an unset anchor centres the view on its point. */
class ViewAnnotationOptions private constructor(val geometry: Point?, val offsetY: Int?, val anchor: ViewAnnotationAnchor?) {
    internal fun over(old: ViewAnnotationOptions) = ViewAnnotationOptions(geometry ?: old.geometry,
        offsetY ?: old.offsetY, anchor ?: old.anchor)

    class Builder {
        private var geometry: Point? = null
        private var offsetY: Int? = null
        private var anchor: ViewAnnotationAnchor? = null
        fun geometry(geometry: Point) = apply { this.geometry = geometry }
        fun offsetY(offsetY: Int) = apply { this.offsetY = offsetY }
        fun anchor(anchor: ViewAnnotationAnchor) = apply { this.anchor = anchor }
        fun build() = ViewAnnotationOptions(geometry, offsetY, anchor)
    }
}
