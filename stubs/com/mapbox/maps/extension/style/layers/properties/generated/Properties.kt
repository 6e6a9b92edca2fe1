// Stand-in for the Mapbox Maps SDK style property values used by the app.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class IconAnchor { CENTER }

enum class TextAnchor { CENTER }

enum class Visibility { NONE }
