// Stand-in for the Mapbox Maps SDK style layers: symbol and line layers and the symbolLayer DSL.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor

fun symbolLayer(layerId: String, sourceId: String, block: SymbolLayer.() -> Unit) = SymbolLayer(layerId, sourceId).apply(block)

class SymbolLayer(layerId: String, val sourceId: String) : Layer(layerId) {
    fun textSize(value: Double) = set("text-size", value)
    fun textHaloColor(value: String) = set("text-halo-color", value)
    fun textHaloWidth(value: Double) = set("text-halo-width", value)
    fun textColor(value: String) = set("text-color", value)
    fun textOpacity(value: Double) = set("text-opacity", value)
    fun textAnchor(value: TextAnchor) = set("text-anchor", value)
    // Stored unevaluated here; the Mapbox SDK evaluates the expression per feature to get label
    // text.
    fun textField(value: Expression) = set("text-field", value)
}

class LineLayer(layerId: String, val sourceId: String) : Layer(layerId) {
    fun filter(value: Expression) = set("filter", value)
}
