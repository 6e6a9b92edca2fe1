// Stand-in for the Mapbox Maps SDK label localization: the style keeps the locale; the plain map
// draws no labels.
package com.mapbox.maps.extension.localization

import com.mapbox.maps.Style
import java.util.Locale

fun Style.localizeLabels(locale: Locale) {
    this.locale = locale
}
