// Stand-in for the Mapbox Maps SDK compass plugin: keeps its setting; the plain map draws no compass.
package com.mapbox.maps.plugin.compass

class CompassViewPlugin {
    var enabled = true
}
