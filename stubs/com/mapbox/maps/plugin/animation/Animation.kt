// Stand-in for the Mapbox Maps SDK camera animation plugin: the plain map moves at once.
package com.mapbox.maps.plugin.animation

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

fun MapboxMap.easeTo(cameraOptions: CameraOptions) = setCamera(cameraOptions)
