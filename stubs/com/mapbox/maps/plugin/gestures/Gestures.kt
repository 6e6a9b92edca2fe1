// Stand-in for the Mapbox Maps SDK gestures plugin: map click and move listeners, kept by the map
// and called by MapView's touch handling.
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap

fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)
    /** True consumes the move: the map does not pan. */
    fun onMove(detector: MoveGestureDetector): Boolean
    fun onMoveEnd(detector: MoveGestureDetector)
}

fun MapboxMap.addOnMapClickListener(listener: OnMapClickListener) = clickListeners.add(listener)

fun MapboxMap.addOnMoveListener(listener: OnMoveListener) = moveListeners.add(listener)
