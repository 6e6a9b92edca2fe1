// Stand-in for the Mapbox Maps SDK scale bar plugin: keeps its setting; the plain map draws no scale bar.
package com.mapbox.maps.plugin.scalebar

class ScaleBarPluginImpl {
    var enabled = true
}
