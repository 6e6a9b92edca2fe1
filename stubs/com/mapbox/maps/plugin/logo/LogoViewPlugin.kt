// Stand-in for the Mapbox Maps SDK logo plugin: keeps its settings; the plain map draws no logo.
package com.mapbox.maps.plugin.logo

class LogoViewPlugin {
    var enabled = true
    var marginBottom = 0f
}
