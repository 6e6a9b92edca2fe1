// Stand-in for the Mapbox Maps SDK attribution plugin: keeps its settings; the plain map draws no attribution.
package com.mapbox.maps.plugin.attribution

import android.view.Gravity

class AttributionViewPlugin {
    var position = Gravity.BOTTOM or Gravity.START
    var iconColor = 0
}
