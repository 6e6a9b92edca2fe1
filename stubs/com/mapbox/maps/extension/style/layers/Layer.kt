// Stand-in for the Mapbox Maps SDK style layers: a layer keeps its style properties by their
// style-spec names; LayerUtils finds a layer of a loaded style.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

open class Layer(val layerId: String) {
    val properties = HashMap<String, Any>()
    protected fun set(name: String, value: Any) = apply { properties[name] = value }
    fun visibility(visibility: Visibility) = set("visibility", visibility)
}

object LayerUtils {
    fun getLayer(style: Style, layerId: String): Layer? = style.layers.firstOrNull { it.layerId == layerId }
}
