// Stand-in for the Mapbox Maps SDK GeoJSON source and its DSL: keeps the data URL; the plain map
// loads and draws no source.
package com.mapbox.maps.extension.style.sources.generated

fun geoJsonSource(id: String, block: GeoJsonSource.() -> Unit) = GeoJsonSource(id).apply(block)

class GeoJsonSource(val sourceId: String) {
    var data: String? = null
        private set
    fun url(value: String) = apply { data = value }
}
