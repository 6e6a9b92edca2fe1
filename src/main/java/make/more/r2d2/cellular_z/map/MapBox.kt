/*
 * Renders cellular base stations, the links between bases and measured points, and recorded
 * playback tracks on a Mapbox map, and shows one floating info window for the selected marker.
 * Markers are point annotations whose icons are drawn into bitmaps here, with the base or cache
 * object serialized into the annotation's JSON data. Clicks decode that data back into a typed
 * object and fill the info window. The infoShown flag and selectedFeatureId tie the flows
 * together: load keeps the selected marker while the window is up, a repeat click on that marker
 * re-shows the panels, and reset hides everything. init must run first, since it creates the
 * annotation managers, the info window view and the listeners that the other methods rely on.
 */
package make.more.r2d2.cellular_z.map

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.baidu.mapapi.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.ViewAnnotationAnchor
import com.mapbox.maps.ViewAnnotationOptions
import com.mapbox.maps.toCameraOptions
import com.mapbox.maps.extension.localization.localizeLabels
import com.mapbox.maps.extension.style.style
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.LayerUtils
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager
import com.mapbox.maps.plugin.attribution.AttributionViewPlugin
import com.mapbox.maps.plugin.compass.CompassViewPlugin
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.mapbox.maps.plugin.locationcomponent.LocationConsumer
import com.mapbox.maps.plugin.locationcomponent.LocationProvider
import com.mapbox.maps.plugin.locationcomponent.location
import com.mapbox.maps.plugin.logo.LogoViewPlugin
import com.mapbox.maps.plugin.scalebar.ScaleBarPluginImpl
import com.mapbox.maps.viewannotation.ViewAnnotationManager
import com.mapbox.maps.viewannotation.ViewAnnotationUpdateMode

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlin.math.absoluteValue
import kotlin.math.pow

import make.more.r2d2.cellular.LocationCache
import make.more.r2d2.cellular.loc.LocPoint
import make.more.r2d2.cellular.pojo.Cell
import make.more.r2d2.cellular_z.R
import make.more.r2d2.cellular_z.activity.MapBaseActivity
import make.more.r2d2.cellular_z.activity.MapBasesActivity
import make.more.r2d2.cellular_z.activity.MapPlayBackActivity
import make.more.r2d2.cellular_z.activity.MapTrackActivity
import make.more.r2d2.cellular_z.app.CacheCell
import make.more.r2d2.cellular_z.base.Base
import make.more.r2d2.cellular_z.base.CdmaBase
import make.more.r2d2.cellular_z.base.CellBaseDao
import make.more.r2d2.cellular_z.base.GsmBase
import make.more.r2d2.cellular_z.base.LteBase
import make.more.r2d2.cellular_z.base.NrBase
import make.more.r2d2.cellular_z.base.WcdmaBase
import make.more.r2d2.cellular_z.util.CellInfoText
import make.more.r2d2.cellular_z.util.SignalColors
import make.more.r2d2.cellular_z.util.ViewUtils
import make.more.r2d2.cellular_z.view.PlayBackView
import make.more.r2d2.cellular_z.view.TrackControlView

class MapBox : MapLayer<MapView>(), OnMapClickListener,
    OnPointAnnotationClickListener, OnMoveListener {
    /**
     * True while the info window describes a marker. load keeps the selected annotation and
     * removeOverlays re-shows the panels only when it is set, and reset clears it.
     */
    private var infoShown = false
    private var pointManager: PointAnnotationManager? = null
    private var viewAnnotationManager: ViewAnnotationManager? = null
    private var polylineManager: PolylineAnnotationManager? = null
    /**
     * Feature id of the annotation whose info is shown. It starts as a random UUID, so the first
     * click on any marker never counts as a repeat click.
     */
    private var selectedFeatureId: String = UUID.randomUUID().toString()
    /**
     * When true, refresh(11) recenters the camera on every new location fix. Only setPanelVisible
     * changes it.
     */
    private var followLocation = true

    /**
     * In the track activity, opening the panel turns following on and hides locButton, and closing
     * it turns following off and shows locButton so the user can re-center. In every other
     * activity the map never follows and the button stays hidden.
     */
    private fun setPanelVisible(show: Boolean) {
        if (activity is MapTrackActivity) {
            followLocation = show
            activity.locButton.visibility = if (!show) View.VISIBLE else View.GONE
        } else {
            followLocation = false
            activity.locButton.visibility = View.GONE
        }
    }

    override fun getTrackCount(): Int {
        return 15
    }

    /**
     * Fills the shared info window from base.getBaseDesc. The first entry is dropped, the next
     * becomes the title and the rest go to the key-value form, so the description must yield at
     * least two entries or formItems[0] throws. It then anchors the window on the base, marks the
     * base selected, optionally loads the nearby-base strip and optionally centers the camera.
     */
    private fun showBaseInfo(base: Base?, showTab: Boolean, goCenter: Boolean,  annotation: PointAnnotation) {
        if(null != base && null != rootView) {
                val desc = ArrayList<String>()
                base.getBaseDesc(base.getTypeStr(false), desc, true)
                rootView.visibility = View.VISIBLE
                titleView.visibility = View.VISIBLE
                val formItems = desc.drop(1)
                val pre = formItems[0]
                titleView.text = pre as CharSequence?
                keyValueForm.post{
                    keyValueForm.setContent(formItems.drop(1))
                    keyValueForm.requestLayout()
                }
                // A negative azimuth means no sector, so the window sits 10 dp off its anchor with
                // no footer. Otherwise the footer is rotated to the azimuth and the offset is
                // negative. Adding 0.5 and then toInt truncates toward zero, so -45.0 px becomes
                // -44.
                if(base.azimuth < 0) {
                    footerView.visibility = View.GONE
                    viewAnnotationManager?.updateViewAnnotation(rootView!!, ViewAnnotationOptions.Builder().apply {
                        offsetY(ViewUtils.dpToPx(activity, 10.0f).toInt())
                        geometry(base.basePoint())
                    }.build())
                } else {
                    footerView.visibility = View.VISIBLE
                    footerView.rotation = base.azimuth.toFloat()
                    viewAnnotationManager?.updateViewAnnotation(rootView!!, ViewAnnotationOptions.Builder().apply {
                        offsetY(
                            (ViewUtils.dpToPx(activity, -15.0f) + 0.5f).toInt()
                        )
                        geometry(base.basePoint())
                    }.build())
                }
                rootView.visibility = View.VISIBLE
                infoShown = true
                activity.selectedBase = base
                activity.geoButton.visibility = View.VISIBLE
                activity.geoText.visibility = View.GONE
                // Nearby bases are queried again on each call. The strip gets labels 1..n and
                // selects this base's index in that list, which is -1 if the query did not return
                // it. With one or no nearby base the strip is made invisible but keeps its space.
                if (showTab) {
                    activity.bases = CellBaseDao.queryNearbyByBase(base)
                    if (null != activity.bases && activity.bases.size > 1) {
                        val floors = ArrayList<String>()
                        for (i in 1..activity.bases.size) {
                            floors.add(i.toString())
                        }
                        activity.stripAdapter.replaceFloorList(floors)
                        (activity.stripList as android.view.View).visibility = View.VISIBLE
                        activity.stripAdapter.setSelectedPosition(activity.bases.indexOf(base))
                        activity.stripAdapter.notifyDataSetChanged()
                        activity.stripList.updateHeight();
                    } else {
                        (activity.stripList as android.view.View).visibility = View.INVISIBLE
                    }
                }
                if (goCenter) {
                    moveCenter(base.lat.toDouble(), base.lon.toDouble())
                }
        }
    }

    /**
     * Draws one base marker bitmap and, when prevSite is given, one straight line from the base to
     * each listed point. The bitmap is a filled circle with the type letter for bases without an
     * azimuth, or a 60-degree sector pointing along the azimuth. paint and textPaint are used as
     * the caller left them, so callers set colors and sizes first.
     */
    private fun buildAnnotations(
        base: Base,
        prevSite: List<LatLng>?,
        markers: MutableList<PointAnnotationOptions>,
        polylines: MutableList<PolylineAnnotationOptions>?
    ) {
        val geometry = Point.fromLngLat(base.lon.toDouble(), base.lat.toDouble())
        val typeStr = base.getTypeStr(true)
        val bmp: Bitmap
        val marker: PointAnnotationOptions
        if(base.azimuth < 0) {
            bmp = Bitmap.createBitmap(
                paddingSmall * 2,
                paddingSmall * 2,
                Bitmap.Config.ARGB_8888
            )
            with(Canvas(bmp)) {
                drawCircle(
                    paddingSmall.toFloat(),
                    paddingSmall.toFloat(),
                    paddingSmall.toFloat(),
                    paint
                )
                // The baseline is center minus (ascent + descent) / 2. Since ascent is negative,
                // this centers the letter vertically, and subtracting half the measured width
                // centers it horizontally.
                val fm = textPaint.fontMetrics
                drawText(
                    typeStr,
                    paddingSmall - textPaint.measureText(typeStr) / 2,
                    paddingSmall - (fm.ascent + fm.descent) / 2,
                    textPaint
                )
            }
        } else {
            bmp = Bitmap.createBitmap(
                paddingLarge * 2,
                paddingLarge * 2,
                Bitmap.Config.ARGB_8888
            )
            with(Canvas(bmp)) {
                // Canvas angles run clockwise from 3 o'clock, while azimuth runs clockwise from
                // north, which is -90 on the canvas. Starting at azimuth - 120 and sweeping 60
                // gives a sector centered on azimuth - 90. For example, azimuth 90 draws from -30
                // to 30, pointing east.
                drawArc(
                    RectF(0.0f, 0.0f, paddingLarge * 2.toFloat(), paddingLarge * 2.toFloat()),
                    base.azimuth -120.0f,
                    60.0f, true, paint
                )
                val fm = textPaint.fontMetrics
                // The letter sits at three fifths of the radius along the azimuth. For azimuth 90,
                // sin is 1 and cos is 0, so it lands 0.6 * paddingLarge right of center, inside
                // the sector.
                val s = base.azimuth * Math.PI / 180
                drawText(
                    typeStr,
                    paddingLarge + paddingLarge * 3.0f / 5f * Math.sin(s).toFloat() - textPaint.measureText(
                        typeStr
                    ) / 2,
                    paddingLarge - paddingLarge * 3.0f / 5f * Math.cos(s)
                        .toFloat() - (fm.ascent + fm.descent) / 2,
                    textPaint
                )
            }

        }
        // The base is serialized into the annotation data with an added type letter.
        // onAnnotationClick uses that letter to pick the class to decode, and highlightBase
        // rebuilds this exact object to find the marker, so both depend on this format.
        val data = Gson().toJsonTree(base).asJsonObject
        data.addProperty("type", typeStr)
        marker =
            PointAnnotationOptions().withPoint(geometry).withIconImage(bmp).withDraggable(false)
                .withIconAnchor(IconAnchor.CENTER).withData(data)
        markers.add(marker)
        if (prevSite != null && prevSite.isNotEmpty()) {
            for (loc in prevSite) {
                val linePoints = mutableListOf<Point>()
                linePoints.add(geometry)
                linePoints.add(
                    Point.fromLngLat(
                        loc.longitude,
                        loc.latitude
                    )
                )
                // Lines from many points to the same base overlap, so they are drawn in a
                // translucent color at half opacity.
                val lineOpt = PolylineAnnotationOptions()
                    .withPoints(linePoints)
                    .withLineColor(activity.resources.getColor(R.color.yellow_trans))
                    .withLineOpacity(0.5)
                    .withLineWidth(strokeWidth.toDouble())
                    .withLineWidth(1.3)
                polylines?.add(lineOpt)
            }
        }
    }

    /**
     * Tests the point against the bounds visible for the current camera. With no map it answers
     * true, so callers treat the point as on screen.
     */
    fun isInView(lat: Double, lon: Double): Boolean {
        return (view as MapView?)?.getMapboxMap()?.let {
            it.coordinateBoundsForCamera(it.cameraState.toCameraOptions()).contains(
                Point.fromLngLat(lon, lat), true);
        }?: true;
    }

    /**
     * A click on the already selected marker only sets infoShown and re-shows its panels. A new
     * click stores the feature id and decodes the data by its type letter: N, L, W, C and G map to
     * base classes. Data with no type property, as written by bindPlayback, is read as a
     * CacheCell. The click is always consumed.
     */
    override fun onAnnotationClick(annotation: PointAnnotation): Boolean {
        setPanelVisible(false);
        val feature = selectedFeatureId;
        if (feature == annotation.getFeatureIdentifier()) {
            infoShown = true;
            removeOverlays();
        } else {
            selectedFeatureId = annotation.getFeatureIdentifier();
            val data = annotation.getData();
            if (data is JsonObject) {
                val type = (data as JsonObject).get("type")?.asString;
                if ("N" == type) {
                    val nrBase = Gson().fromJson(data, NrBase::class.java)!!;
                    showBaseInfo(nrBase, true, activity is MapBasesActivity, annotation);
                }
                if ("L" == type) {
                    val lteBase = Gson().fromJson(data, LteBase::class.java)!!;
                    showBaseInfo(lteBase, true, activity is MapBasesActivity, annotation);
                }
                if ("W" == type) {
                    val wcdmaBase = Gson().fromJson(data, WcdmaBase::class.java)!!;
                    showBaseInfo(wcdmaBase, true, activity is MapBasesActivity, annotation);
                }
                if ("C" == type) {
                    val cdmaBase = Gson().fromJson(data, CdmaBase::class.java)!!;
                    showBaseInfo(cdmaBase, true, activity is MapBasesActivity, annotation);
                }
                if ("G" == type) {
                    val gsmBase = Gson().fromJson(data, GsmBase::class.java)!!;
                    showBaseInfo(gsmBase, true, activity is MapBasesActivity, annotation);
                }
                if (null == type) {
                    val cell = Gson().fromJson(data, CacheCell::class.java)!!
                    showCache(cell);
                }
            }
        }
        return true;
    }

    /**
     * Turns recorded cells into colored dot markers, thinning them so that kept dots stay apart by
     * a step tied to the screen size. It also collects, for each base, the points that used it, so
     * drawPaths can link them. Nothing is drawn when the map or its bounds are unavailable.
     */
    override fun bindPlayback(
        cells: List<CacheCell>,
        trackControl: TrackControlView?,
        playBack: PlayBackView?
    ) {
        if((view as MapView?)?.getMapboxMap() == null) {
            return;
        }
        val markers = ArrayList<PointAnnotationOptions>();
        val radius = ViewUtils.dpToPx(activity,6.0f).toInt();
        // Playback dots use smaller 6 dp text in translucent white. drawPaths later resets size
        // and color for the base markers.
        textPaint.textSize = ViewUtils.dpToPx(activity,6.0f);
        textPaint.color = 0xccffffff.toInt();
        val center = getCenter();
        val current = getCurrentPosition();
        if(center != null && current != null) {
            // getCenter and getCurrentPosition return the northeast and southwest corners of the
            // visible bounds, so cut is the diagonal in degrees divided by 144. For example,
            // corners 0.03 degrees apart in latitude and 0.04 in longitude give a 0.05 diagonal
            // and a cut of about 0.000347.
            val cut = Math.sqrt((center.latitude - current.latitude).pow(2) +
                    (center.longitude - current.longitude).pow(2)) / 144;
            SignalColors.resetSectionCounts();
            val polyMap = HashMap<Base, MutableList<LatLng>>()
            var prevPoint: CacheCell? = null
            // Cells are walked from last to first. prevPoint is updated only for markers that were
            // kept, so each point is compared with the last drawn dot, not the previous cell.
            var p = cells.size - 1;
            while (p >= 0) {
                val point = cells[p--];
                if (point.wgsLoc == null) {
                    continue
                } else if (prevPoint != null) {
                    var lonDiff =
                        (prevPoint.wgsLoc.longitude - point.wgsLoc.longitude).absoluteValue
                    var latDiff =
                        (prevPoint.wgsLoc.latitude - point.wgsLoc.latitude).absoluteValue
                    // These two calls run for every point after the first kept one, including
                    // points that are then thinned out. Their return values are discarded here.
                    trackControl?.getCellLevel(point)
                    playBack?.getValue(point)
                    // A point is dropped only when both its longitude and latitude differences are
                    // below cut. A large move on either axis keeps it.
                    if (lonDiff < cut && latDiff < cut) {
                        continue
                    }
                }
                // Points outside the current view are dropped and do not become prevPoint.
                if(!isInView(point.wgsLoc.latitude, point.wgsLoc.longitude)) {
                    continue
                }
                val bmp = Bitmap.createBitmap(
                    radius * 2,
                    radius * 2,
                    Bitmap.Config.ARGB_4444
                )
                val canvas = Canvas(bmp)
                // When both are given, the playback color wins, because it is assigned second.
                trackControl?.let { paint.color = trackControl.getCellLevel(point) }
                playBack?.let { paint.color = playBack.getValue(point) }
                canvas.drawCircle(
                    radius.toFloat(),
                    radius.toFloat(),
                    radius.toFloat(),
                    paint
                )
                // The optional number drawn in the dot comes from trackControl when present,
                // otherwise from playBack. A null number leaves the dot plain.
                val number: Number? = if (trackControl != null) {
                    trackControl.getCellNumber(point)
                } else {
                    playBack?.getNumber(point)
                }
                if (number != null) {
                    val text = number.toString()
                    val fm = textPaint.fontMetrics
                    canvas.drawText(
                        text,
                        radius - textPaint.measureText(text) / 2,
                        radius - (fm.ascent + fm.descent) / 2,
                        textPaint
                    )
                }
                // Slot index 1 of the track control links the point to cell1's bases. Every other
                // case, including playback, uses cell0.
                val anchorCell = if (trackControl != null && trackControl.slotIndex == 1) {
                    point.cell1;
                } else {
                    point.cell0;
                }
                // Each base returned for the cell gets this point appended to its list, and the
                // list is created on first use. Bases are HashMap keys, so equal bases share one
                // list.
                for (site in collectBases(anchorCell)) {
                    val arr =
                        if (polyMap.containsKey(site)) polyMap[site]!! else ArrayList<LatLng>().also { polyMap.put(site, it) };
                    arr.add(point.wgsLoc.toLatLng())
                }
                // Playback data is the serialized CacheCell with no type property, which is how
                // onAnnotationClick tells it apart from base markers.
                val marker =
                    PointAnnotationOptions().withPoint(
                        Point.fromLngLat(
                            point.wgsLoc.longitude,
                            point.wgsLoc.latitude
                        )
                    ).withIconImage(
                        bmp
                    ).withDraggable(false)
                        .withIconAnchor(IconAnchor.CENTER).withData(
                            Gson().toJsonTree(point)
                        )
                markers.add(marker)
                prevPoint = point
            }
            // Old markers and lines are cleared before the new set is created. load keeps the
            // selected marker if the info window is up, and removeOverlays then re-shows its
            // panels.
            load()
            removeOverlays()
            pointManager?.create(markers)
            TrackControlView.clearSections()
            PlayBackView.refreshIndicator()
            if (polyMap.size > 0) {
                drawPaths(polyMap)
            }
        }
    }

    /**
     * Binds the view and activity, enables the location puck only for the track activity, sets
     * zoom 17, and 100 ms later adjusts the compass, attribution, logo and scale bar plugins. It
     * then creates the point and polyline annotation managers, registers this object for map
     * clicks, moves and marker clicks, and builds the single info window that the show methods
     * move around. Finally it turns following on through setPanelVisible and loads the street
     * style.
     */
    override fun init(mapView: MapView?, act: MapBaseActivity) {
        view = mapView
        activity = act
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0.0f
        (view as MapView?)?.let { it.location }?.enabled = act is MapTrackActivity
        setMode(17);
        (view as FrameLayout?)?.postDelayed({
            ((view as MapView?)?.getPlugin("MAPBOX_COMPASS_PLUGIN_ID") as CompassViewPlugin?)?.enabled = false
            ((view as MapView?)?.getPlugin("MAPBOX_ATTRIBUTION_PLUGIN_ID") as AttributionViewPlugin?)?.position = Gravity.END
            ((view as MapView?)?.getPlugin("MAPBOX_ATTRIBUTION_PLUGIN_ID") as AttributionViewPlugin?)?.iconColor = 0x01ffffff;
            ((view as MapView?)?.getPlugin("MAPBOX_LOGO_PLUGIN_ID") as LogoViewPlugin?)?.enabled = true
            ((view as MapView?)?.getPlugin("MAPBOX_LOGO_PLUGIN_ID") as LogoViewPlugin?)?.marginBottom = ViewUtils.dpToPx(act, -20f)
            ((view as MapView?)?.getPlugin("MAPBOX_SCALEBAR_PLUGIN_ID") as ScaleBarPluginImpl?)?.enabled = false;
        }, 100);
        act.locButton.setText(R.string.NORMAL);
        act.locButton.setOnClickListener(this);
        // Both managers stay null when the view is not a MapView. All later uses except the loop
        // in highlightBase then skip their work through ?.
        this.pointManager = view?.let { it as MapView? }?.let { it.annotations }?.let {
            it.createPointAnnotationManager()
        }
        this.polylineManager = view?.let { it as MapView? }?.let { it.annotations }
            ?.let {
                // The AnnotationConfig places the line layer below the style's settlement-label
                // layer, under its own layer and source ids, so connection lines draw beneath
                // place names.
                it.createPolylineAnnotationManager(
                    AnnotationConfig(
                        "settlement-label",
                        "line_layer",
                        "line_source"
                    )
                )
            }
        (view as MapView?)?.getMapboxMap()?.let { it.addOnMapClickListener(this) }
        (view as MapView?)?.getMapboxMap()?.let { it.addOnMoveListener(this) }
        pointManager?.addClickListener(this);
        (view as MapView?)?.let { it.location }?.setLocationProvider(
            object : LocationProvider {
                override fun registerLocationConsumer(locationConsumer: LocationConsumer) {

                }

                override fun unRegisterLocationConsumer(locationConsumer: LocationConsumer) {

                }

            })
        this.viewAnnotationManager = (view as MapView?)?.viewAnnotationManager;
        // MAP_SYNCHRONIZED repositions the info window in the same frame as the map, so it stays
        // on its anchored base while panning.
        viewAnnotationManager?.setViewAnnotationUpdateMode(ViewAnnotationUpdateMode.MAP_SYNCHRONIZED)
        // The info window is created once at a placeholder position. showBaseInfo and showCache
        // only update its geometry and offset, and reset hides it.
        rootView = viewAnnotationManager?.addViewAnnotation(R.layout.layout_map_info_window,
            ViewAnnotationOptions.Builder().apply {
                geometry(Point.fromLngLat(0.1, 0.1))
                anchor(ViewAnnotationAnchor.BOTTOM)
            }.build())
        with(rootView) {
            footerView          = findViewById(R.id.pop_sector_cover);
            titleView           = findViewById(R.id.pop_text);
            keyValueForm        = findViewById(R.id.pop_form);
            // The form gets four equal columns, and key and value text are both 11 dp.
            keyValueForm.setColumnWeights(intArrayOf(1,1,1,1));
            keyValueForm.valuePaint.color = -4421
            keyValueForm.valuePaint.textSize = ViewUtils.dpToPx(act, 11f);
            keyValueForm.keyPaint.textSize = ViewUtils.dpToPx(act, 11f);
        }
        act.locButton.setText(R.string.FOLLOW);
        setPanelVisible(true);
        setMapStyle(false);
    }

    /**
     * Matches within an open window of one millionth of a degree on each axis, so a base's own
     * marker matches after its coordinates pass through Point.
     */
    fun isSameLocation(point: Point, lat: Double, lon: Double): Boolean {
        return point.latitude() > lat - 0.000001 && point.latitude() < lat + 0.000001
                && point.longitude() > lon - 0.000001 && point.longitude() < lon + 0.000001;
    }

    /**
     * Loading a style replaces the current one. The builder adds a GeoJSON source from the app's
     * assets and a symbol layer that prints each feature's label property. Once loaded, labels are
     * localized to the device locale, state-label is hidden, and the admin boundary layers are
     * filtered to features whose worldview is all or CN.
     */
    fun setMapStyle(satellite: Boolean) {
        (view as MapView?)?.getMapboxMap()?.loadStyle(
            (style(
                if (satellite) "mapbox://styles/mapbox/satellite-v9" else "mapbox://styles/mapbox/streets-v11")
            {
                addSource(geoJsonSource("southsea") {
                    url("asset://southsea.geojson")
                })
                addLayer(symbolLayer("southseaSymbol","southsea") {
                    textSize(9.0)
                    textHaloColor("#eee")
                    textHaloWidth(0.5)
                    textColor("#111")
                    textOpacity(0.8)
                    textAnchor(TextAnchor.CENTER)
                    textField(Expression.get("label"))
                })
            }
        )) {
            val locale = activity.resources.configuration.locale
            it.localizeLabels(locale)
            // Any exception from the lookup or the cast is swallowed, so the boundary filters
            // below still apply.
            try {
                (LayerUtils.getLayer(it, "state-label") as SymbolLayer).visibility(Visibility.NONE);
            } catch (e: Exception) {}
            val expr: Expression = Expression.any(
                Expression.eq(Expression.get("worldview"), Expression.literal("all")),
                Expression.eq(Expression.get("worldview"), Expression.literal("CN"))
            )
            (LayerUtils.getLayer(it, "admin-0-boundary-disputed") as LineLayer?)?.filter(expr)
            (LayerUtils.getLayer(it, "admin-0-boundary") as LineLayer?)?.filter(expr)
            (LayerUtils.getLayer(it, "admin-0-boundary-bg") as LineLayer?)?.filter(expr)
            (LayerUtils.getLayer(it, "admin-1-boundary") as LineLayer?)?.filter(expr)
            (LayerUtils.getLayer(it, "admin-1-boundary-bg") as LineLayer?)?.filter(expr)
        }
    }

    fun LocPoint.toPoint() = Point.fromLngLat(longitude, latitude)

    /**
     * Eases the camera to the point, then 500 ms later runs onMoveEnd as if a drag had ended,
     * which calls activity.update and refreshes the coordinate text. The detector is a throwaway,
     * since onMoveEnd only passes it to onMove, which does not read it.
     */
    override fun moveCenter(latitude: Double, longitude: Double) {
        (view as MapView?)?.getMapboxMap()?.let {
            it.easeTo(
                CameraOptions.Builder().center(Point.fromLngLat(longitude, latitude)).build()
            ) }
        (view as FrameLayout?)?.postDelayed( {
            onMoveEnd(
                MoveGestureDetector(
                    activity,
                    null
                )
            )
        }, 500 );
    }

    fun Base.basePoint() = Point.fromLngLat(this.lon.toDouble(), this.lat.toDouble());

    /**
     * Takes a map snapshot and copies it into a new bitmap. It draws widget on top at its position
     * in the window, then hands the canvas and bitmap to the activity to save. Nothing happens if
     * the snapshot is null.
     */
    override fun bindView(widget: View?) {
        (view as MapView?)?.snapshot { source ->
            if(null != source) {
                val bitmap = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_4444);
                with (Canvas(bitmap)) {
                    drawBitmap(source, 0f, 0f, Paint());
                    widget?.let {
                        save()
                        val pos = IntArray(2);
                        widget.getLocationInWindow(pos);
                        translate(pos[0].toFloat(), pos[1].toFloat())
                        widget.draw(this)
                        restore()
                    }
                    activity?.saveShotToFile(this, bitmap);
                }
            }
        };
    }

    override fun redraw() {
        // The button shows the style it will switch to. When it reads MAP, satellite is active, so
        // streets are loaded and the label becomes SAT_MAP; otherwise the reverse happens.
        if(activity.satButton.text.toString() == activity.getString(R.string.MAP)) {
            setMapStyle(false);
            activity.satButton.setText(R.string.SAT_MAP)
        } else {
            setMapStyle(true);
            activity.satButton.setText(R.string.MAP)
        }
    }

    /**
     * Item 11 pushes the cached raw location and bearing into the location plugin, which works
     * only when the plugin itself is a LocationConsumer, and recenters when following. Other
     * items, and the playback activity, do nothing.
     */
    override fun refresh(item: Int) {
        if(activity is MapPlayBackActivity) {
            return;
        }
        if (item == 11) {
            (view as MapView?)?.let { it.location }?.let {
                val loc = LocationCache.rawPoint;
                if(it is LocationConsumer && loc != null) {
                    it.onLocationUpdated(Point.fromLngLat(loc.longitude, loc.latitude))
                    it.onBearingUpdated(LocationCache.getLocationInfo().bearing.toDouble())
                    if(followLocation) {
                        moveCenter(loc.latitude, loc.longitude);
                    }
                }
            }
        }
    }

    /**
     * Tapping empty map closes the info window and its panels, and returning true consumes the
     * click.
     */
    override fun onMapClick(point: Point): Boolean {
        reset();
        return true;
    }

    @SuppressLint("SetTextI18n")
    override fun onMove(detector: MoveGestureDetector): Boolean {
        (view as MapView?)?.getMapboxMap()?.cameraState?.center?.let {
            activity.geoText.post {
                activity.geoText.text = """
                ${DecimalFormat("#.#####").format(it.latitude())}
                ${DecimalFormat("#.#####").format(it.longitude())}
                """.trimIndent()
            }
        }
        return false;
    }

    /**
     * Draws every base as a standalone marker without lines. An empty list creates nothing, and
     * existing markers are left in place.
     */
    override fun drawBases(bases: List<Base>) {
        val markers = ArrayList<PointAnnotationOptions>();
        textPaint.textSize = ViewUtils.dpToPx(activity,8f);
        textPaint.color = Color.WHITE;
        paint.color = activity.resources.getColor(R.color.yellow);
        if (!bases.isEmpty()) {
            for (base in bases) {
                buildAnnotations(base, null, markers, null);
            }
            pointManager?.create(markers);
        }
    }

    /**
     * For each base, draws its marker plus a line to each point in its list. It also turns on
     * antialiasing and bitmap filtering on the shared paint, and these stay on for later drawing.
     */
    override fun drawPaths(baseMap: HashMap<Base, MutableList<LatLng>>) {
        val markers = ArrayList<PointAnnotationOptions>();
        val lines = ArrayList<PolylineAnnotationOptions>();
        textPaint.textSize = ViewUtils.dpToPx(activity,8f);
        textPaint.color = Color.WHITE;
        paint.color = activity.resources.getColor(R.color.yellow);
        paint.isAntiAlias = true;
        paint.isFilterBitmap = true;
        if(baseMap.size > 0) {
            for ((k, v) in baseMap) {
                buildAnnotations(k as Base, v as List<LatLng>, markers, lines);
            }
            pointManager?.create(markers);
            if (lines.size > 0) {
                polylineManager?.create(lines);
            }
        }
    }

    /**
     * Re-shows rather than removes. It brings back the info window, the strip when more than one
     * nearby base is loaded, and the geo button in place of the coordinate text, but only when
     * infoShown is set.
     */
    override fun removeOverlays() {
        if(!infoShown) {
            return
        }
        rootView?.visibility = View.VISIBLE
        if (null != activity.bases && activity.bases.size > 1) {
            activity.stripList?.visibility = View.VISIBLE
        } else {
            activity.stripList?.visibility = View.INVISIBLE
        }
        if (null != activity.selectedBase) {
            activity.geoButton.visibility = View.VISIBLE
            activity.geoText.visibility = View.GONE
        }
    }

    /**
     * Returns the northeast corner of the visible bounds, or null without a map. bindPlayback
     * pairs it with the southwest corner from getCurrentPosition to size its thinning step.
     */
    override fun getCenter(): LatLng? {
        return (view as MapView?)?.getMapboxMap()?.let {
            val bounds = it.coordinateBoundsForCamera(it.cameraState.toCameraOptions());
            LatLng(bounds.northeast.latitude(), bounds.northeast.longitude())
        }
    }

    override fun getCurrentPosition(): LatLng? {
        return (view as MapView?)?.getMapboxMap()?.let {
            val bounds = it.coordinateBoundsForCamera(it.cameraState.toCameraOptions());
            LatLng(bounds.southwest.latitude(), bounds.southwest.longitude())
        }
    }

    /**
     * Fills the info window for a playback sample: a time row in HH:mm:ss, plus cell details for
     * mode 0 (cell0) or mode 1 (cell1); any other mode shows only the time. The window anchors 6
     * dp off the sample's location without title or sector footer, selectedBase is cleared, and
     * the camera centers on the sample.
     */
    override fun showCache(cache: CacheCell?) {
        if(null != cache && null != rootView) {
            var cell: Cell? = null;
            if(activity.mode == 0) {
                cell = cache.cell0;
            } else if(activity.mode == 1) {
                cell = cache.cell1;
            }
            var fmt = SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            val text = ArrayList<String>();
            text.add(activity.resources.getString(R.string.TIME));
            text.add(fmt.format(Date(cache.timeMillis)));
            if(null != cell) {
                CellInfoText.appendCellInfo(text, cell, false, true, true);
            }
            rootView.visibility = View.VISIBLE
            titleView.visibility = View.GONE;
            footerView.visibility = View.GONE;
            keyValueForm.post {
                keyValueForm.setContent(text);
            }
            viewAnnotationManager?.updateViewAnnotation(rootView!!, ViewAnnotationOptions.Builder().apply {
                offsetY(ViewUtils.dpToPx(activity, 6.0f).toInt())
                geometry(cache.wgsLoc.toPoint())
            }.build())
            infoShown = true
            activity.selectedBase = null
            moveCenter(cache.wgsLoc.latitude, cache.wgsLoc.longitude)
        }
    }

    /**
     * Finds the marker for base by rebuilding the JSON data that buildAnnotations stored and
     * matching both location and data, then toggles it like a click. When the base is on screen
     * and no centering is wanted, the search runs at once. Otherwise the camera moves first and
     * the search runs 500 ms later, after moveCenter's own delayed onMoveEnd, which was posted
     * earlier with the same delay.
     */
    override fun highlightBase(base: Base?, showTabList: Boolean, goCenter: Boolean) {
        if (null == base) {
            return;
        }
        setPanelVisible(false);
        val runnable = Runnable {
            val data = Gson().toJsonTree(base).asJsonObject;
            data.addProperty("type", base.getTypeStr(true))
            for(pointAnnotation in pointManager!!.annotations) {
                if(isSameLocation(pointAnnotation.point, base.lat.toDouble(), base.lon.toDouble()) && data.equals(pointAnnotation.data)) {
                    val feature = selectedFeatureId;
                    if (feature == pointAnnotation.getFeatureIdentifier()) {
                        infoShown = true;
                        removeOverlays();
                    } else {
                        selectedFeatureId = pointAnnotation.getFeatureIdentifier();
                        showBaseInfo(base, showTabList, goCenter, pointAnnotation);
                    }
                    break;
                }
            }
        }
        if(isInView(base.lat.toDouble(), base.lon.toDouble()) && !goCenter) {
            runnable.run();
        } else {
            moveCenter(base.lat.toDouble(), base.lon.toDouble());
            (view as FrameLayout?)?.postDelayed( runnable, 500 );
        }
    }

    /**
     * On a start with markersVisible set, centers on the cached raw location and clears the flag,
     * but only once a location exists. It then fills the coordinate text and posts refresh(11) to
     * push the location into the puck.
     */
    override fun onStart() {
        if(markersVisible && view != null) {
            LocationCache.rawPoint?.let {
                moveCenter(it.latitude, it.longitude)
                markersVisible = false
            }
        }
        this.onMove(MoveGestureDetector(activity, null));
        (view as FrameLayout?)?.post {
            refresh(11)
        }
    }

    /**
     * The location button recenters on the raw location if one is cached, closes the info window
     * and, in the track activity, turns following back on.
     */
    override fun onClick(v: View) {
        LocationCache.rawPoint?.let { moveCenter(it.latitude, it.longitude) }
        reset();
        setPanelVisible(true);
    }

    /**
     * The mode number is used directly as the camera zoom level.
     */
    override fun setMode(mode: Int) {
        (view as MapView?)?.let {
            it.getMapboxMap().setCamera(
                CameraOptions.Builder().zoom(mode.toDouble()).build()
            )}
    }

    /**
     * Any drag closes the panel state, which in the track activity stops following and shows the
     * location button.
     */
    override fun onMoveBegin(detector: MoveGestureDetector) {
        setPanelVisible(false);

    }

    override fun onMoveEnd(detector: MoveGestureDetector) {
        activity.update()
        onMove(detector)
    }

    override fun load() {
        // drawPaths adds every line again, so the old ones go first
        polylineManager?.deleteAll()
        // With the info window up, every point annotation except the selected one is deleted, so
        // the window keeps its marker. Otherwise all point annotations are deleted.
        if(infoShown) {
            // 遍历并删除不等于selectedFeatureId的
            pointManager?.let {
                for(item in it.annotations) {
                    if (item.featureIdentifier != selectedFeatureId) {
                        pointManager?.delete(item);
                    }
                }
            }

        } else {
            pointManager?.deleteAll();
        }
    }

    /**
     * Hides the info window, strip and geo button, shows the coordinate text, and clears infoShown
     * so the next load deletes every marker. selectedFeatureId is kept, so clicking the same
     * marker again counts as a repeat and re-shows the window.
     */
    override fun reset() {
        infoShown = false;
        rootView?.visibility = View.INVISIBLE
        activity.stripList?.visibility = View.INVISIBLE
        activity.geoButton?.visibility = View.GONE
        activity.geoText?.visibility = View.VISIBLE
    }

    fun LocPoint.toLatLng() = LatLng(latitude, longitude)

    /**
     * Returns -1 when there is no map.
     */
    override fun getZoom(): Float {
        return (view as MapView?)?.getMapboxMap()?.cameraState?.zoom?.toFloat() ?: -1f;
    }
}
