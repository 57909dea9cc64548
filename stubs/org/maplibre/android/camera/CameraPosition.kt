// Stand-in for the MapLibre camera position (the real map renderer cannot run under Robolectric):
// a plain value holding the target and zoom.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng

data class CameraPosition(val target: LatLng?, val zoom: Double) {
    class Builder {
        private var target: LatLng? = null
        private var zoom: Double = 0.0

        fun target(target: LatLng?): Builder = apply { this.target = target }

        fun zoom(zoom: Double): Builder = apply { this.zoom = zoom }

        fun build(): CameraPosition = CameraPosition(target, zoom)
    }
}
