// Stand-in for the Mapbox Maps SDK: views inflated into the map view and kept at their points
// (anchor, then offsetY pixels up) as the camera moves.
package com.mapbox.maps.viewannotation

import android.view.LayoutInflater
import android.view.View
import com.mapbox.maps.MapView
import com.mapbox.maps.ViewAnnotationAnchor
import com.mapbox.maps.ViewAnnotationOptions

enum class ViewAnnotationUpdateMode { MAP_SYNCHRONIZED }

class ViewAnnotationManager internal constructor(private val mapView: MapView) {
    private val annotations = LinkedHashMap<View, ViewAnnotationOptions>()
    /** The plain map always places views in step with the camera. */
    var updateMode: ViewAnnotationUpdateMode? = null
        private set

    fun addViewAnnotation(resId: Int, options: ViewAnnotationOptions): View =
        LayoutInflater.from(mapView.context).inflate(resId, mapView, false).also {
            annotations[it] = options
            mapView.addView(it)
            place()
        }

    fun updateViewAnnotation(view: View, options: ViewAnnotationOptions): Boolean {
        annotations[view] = options.over(annotations[view] ?: return false)
        place()
        return true
    }

    fun setViewAnnotationUpdateMode(mode: ViewAnnotationUpdateMode) {
        updateMode = mode
    }

    internal fun place() {
        for ((view, options) in annotations) {
            val p = mapView.getMapboxMap().pixelForCoordinate(options.geometry ?: continue)
            view.x = p.x - view.width / 2f
            view.y = p.y - (if (options.anchor == ViewAnnotationAnchor.BOTTOM) view.height else view.height / 2) - (options.offsetY ?: 0)
        }
    }
}
