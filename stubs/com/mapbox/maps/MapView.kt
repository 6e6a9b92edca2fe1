// Stand-in for the Mapbox Maps SDK: a plain map view. It keeps the camera, style, annotations and
// listeners it is given, draws annotations by a linear projection and pans on a drag; no tiles.
package com.mapbox.maps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import com.mapbox.maps.plugin.attribution.AttributionViewPlugin
import com.mapbox.maps.plugin.compass.CompassViewPlugin
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin
import com.mapbox.maps.plugin.logo.LogoViewPlugin
import com.mapbox.maps.plugin.scalebar.ScaleBarPluginImpl
import com.mapbox.maps.viewannotation.ViewAnnotationManager
import kotlin.math.hypot

class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val mapboxMap = MapboxMap(this)
    val viewAnnotationManager = ViewAnnotationManager(this)
    internal val annotationPlugin = AnnotationPlugin(this)
    internal val locationComponent = LocationComponentPlugin(this)
    private val plugins = mapOf("MAPBOX_COMPASS_PLUGIN_ID" to CompassViewPlugin(),
        "MAPBOX_ATTRIBUTION_PLUGIN_ID" to AttributionViewPlugin(), "MAPBOX_LOGO_PLUGIN_ID" to LogoViewPlugin(),
        "MAPBOX_SCALEBAR_PLUGIN_ID" to ScaleBarPluginImpl())
    private val detector = MoveGestureDetector(context, null)
    private var lastX = 0f
    private var lastY = 0f
    private var moving = false

    init {
        setWillNotDraw(false)
    }

    fun getMapboxMap() = mapboxMap

    fun getPlugin(id: String): Any? = plugins[id]

    /** Hands a bitmap of the view, annotations and view annotations included; null before layout. */
    fun snapshot(callback: (Bitmap?) -> Unit) {
        callback(if (width == 0 || height == 0) null
            else Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) })
    }

    internal fun cameraChanged() {
        viewAnnotationManager.place()
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewAnnotationManager.place()
    }

    override fun onDraw(canvas: Canvas) {
        annotationPlugin.draw(canvas, mapboxMap)
        locationComponent.draw(canvas, mapboxMap)
    }

    /** A tap goes to the point annotation under it, else to the map click listeners; a drag pans. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only one-finger drags and taps are handled; unlike the Mapbox SDK there is no pinch
        // zoom, rotation, tilt or double-tap zoom.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastX = event.x; lastY = event.y; moving = false }
            MotionEvent.ACTION_MOVE -> {
                if (!moving && hypot(event.x - lastX, event.y - lastY) < ViewConfiguration.get(context).scaledTouchSlop) return true
                if (!moving) mapboxMap.moveListeners.forEach { it.onMoveBegin(detector) }
                moving = true
                if (mapboxMap.moveListeners.none { it.onMove(detector) }) mapboxMap.setCamera(CameraOptions.Builder()
                    .center(mapboxMap.coordinateForPixel(width / 2f - event.x + lastX, height / 2f - event.y + lastY)).build())
                lastX = event.x; lastY = event.y
            }
            MotionEvent.ACTION_UP -> if (moving) mapboxMap.moveListeners.forEach { it.onMoveEnd(detector) }
                else if (!annotationPlugin.click(event.x, event.y))
                    mapboxMap.clickListeners.forEach { it.onMapClick(mapboxMap.coordinateForPixel(event.x, event.y)) }
        }
        return true
    }
}
