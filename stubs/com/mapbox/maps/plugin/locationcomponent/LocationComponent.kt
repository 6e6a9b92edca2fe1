// Stand-in for the Mapbox Maps SDK location component: it gets fixes only from its provider or from
// whoever calls it as a LocationConsumer, and draws the last one as a dot with a bearing tick.
package com.mapbox.maps.plugin.locationcomponent

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import kotlin.math.cos
import kotlin.math.sin

val MapView.location get() = locationComponent

interface LocationConsumer {
    fun onLocationUpdated(location: Point)
    fun onBearingUpdated(bearing: Double)
}

interface LocationProvider {
    fun registerLocationConsumer(locationConsumer: LocationConsumer)
    fun unRegisterLocationConsumer(locationConsumer: LocationConsumer)
}

class LocationComponentPlugin internal constructor(private val mapView: MapView) : LocationConsumer {
    var enabled = false
        set(value) { field = value; mapView.invalidate() }
    private var provider: LocationProvider? = null
    private var location: Point? = null
    private var bearing = 0.0

    fun setLocationProvider(provider: LocationProvider) {
        this.provider?.unRegisterLocationConsumer(this)
        this.provider = provider
        provider.registerLocationConsumer(this)
    }

    /**
     * The dot jumps straight to each fix; the Mapbox SDK animates its puck from the last location.
     */
    override fun onLocationUpdated(location: Point) {
        this.location = location
        mapView.invalidate()
    }

    override fun onBearingUpdated(bearing: Double) {
        this.bearing = bearing
        mapView.invalidate()
    }

    internal fun draw(canvas: Canvas, map: MapboxMap) {
        val p = map.pixelForCoordinate(location?.takeIf { enabled } ?: return)
        val r = 6 * mapView.resources.displayMetrics.density
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLUE; strokeWidth = r / 2 }
        val b = Math.toRadians(bearing)
        // Draws a plain blue dot and tick in place of the Mapbox SDK's image puck.
        canvas.drawCircle(p.x, p.y, r, paint)
        canvas.drawLine(p.x, p.y, p.x + 2 * r * sin(b).toFloat(), p.y - 2 * r * cos(b).toFloat(), paint)
    }
}
