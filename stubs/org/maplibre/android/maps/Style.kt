// Stand-in for the MapLibre map style (the real one lives in the native renderer, which cannot run
// under Robolectric): keeps its uri and its sources, layers and images by id.
package org.maplibre.android.maps

import android.graphics.Bitmap
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.Source

class Style internal constructor(val uri: String?) {
    private val sourcesById = LinkedHashMap<String, Source>()
    private val layersById = LinkedHashMap<String, Layer>()
    private val imagesById = LinkedHashMap<String, Bitmap>()

    /** Like the real style, a second source with the same id is refused. */
    fun addSource(source: Source) {
        check(source.id !in sourcesById) { "Source ${source.id} already exists" }
        sourcesById[source.id] = source
    }

    /** Like the real style, a second layer with the same id is refused. */
    fun addLayer(layer: Layer) {
        check(layer.id !in layersById) { "Layer ${layer.id} already exists" }
        layersById[layer.id] = layer
    }

    fun addImage(name: String, image: Bitmap) {
        imagesById[name] = image
    }

    fun getSource(id: String): Source? = sourcesById[id]

    fun getLayer(id: String): Layer? = layersById[id]

    fun getImage(name: String): Bitmap? = imagesById[name]

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    class Builder {
        private var uri: String? = null
        private val sources = mutableListOf<Source>()
        private val layers = mutableListOf<Layer>()

        fun fromUri(uri: String): Builder = apply { this.uri = uri }

        fun withSource(source: Source): Builder = apply { sources += source }

        fun withLayer(layer: Layer): Builder = apply { layers += layer }

        internal fun build(): Style = Style(uri).also { style ->
            sources.forEach(style::addSource)
            layers.forEach(style::addLayer)
        }
    }
}
