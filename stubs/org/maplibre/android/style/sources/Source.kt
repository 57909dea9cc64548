// Stand-in for the MapLibre style sources (the real ones live in the native renderer, which cannot run
// under Robolectric): a GeoJSON source keeps the last GeoJSON it was given; a raster source its tiles.
package org.maplibre.android.style.sources

import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection

abstract class Source(val id: String)

class GeoJsonSource(id: String) : Source(id) {
    constructor(id: String, features: FeatureCollection) : this(id) {
        setGeoJson(features)
    }

    /** The last GeoJSON given, as JSON text (a Feature or a FeatureCollection); null before any. */
    var geoJson: String? = null
        private set

    /**
     * The features of the last GeoJSON given (a single Feature gives a list of one), read back from
     * the JSON, so later changes to the caller's objects do not show here (as in the real renderer).
     */
    var features: List<Feature> = emptyList()
        private set

    fun setGeoJson(feature: Feature) {
        val json = feature.toJson()
        geoJson = json
        features = listOf(Feature.fromJson(json))
    }

    fun setGeoJson(featureCollection: FeatureCollection) {
        val json = featureCollection.toJson()
        geoJson = json
        features = FeatureCollection.fromJson(json).features().orEmpty()
    }
}

/** A TileJSON description: its version and tile URL templates. */
class TileSet(val tilejson: String, vararg tiles: String) {
    val tiles: List<String> = tiles.toList()
    var maxZoom: Float? = null
        private set

    fun setMaxZoom(maxZoom: Float) {
        this.maxZoom = maxZoom
    }
}

class RasterSource(id: String, val tileSet: TileSet, val tileSize: Int) : Source(id)
