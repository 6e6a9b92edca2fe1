// Stand-in for the Mapbox Maps SDK style DSL: a style URI with the sources and layers added to it,
// for MapboxMap.loadStyle.
package com.mapbox.maps.extension.style

import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

fun style(styleUri: String, block: StyleExtension.() -> Unit) = StyleExtension(styleUri).apply(block)

class StyleExtension internal constructor(val styleUri: String) {
    internal val sources = ArrayList<GeoJsonSource>()
    internal val layers = ArrayList<Layer>()
    fun addSource(source: GeoJsonSource) = sources.add(source)
    fun addLayer(layer: Layer) = layers.add(layer)
}
