// Stand-in for the MapLibre map controller (the real one drives a native renderer that cannot run
// under Robolectric): keeps the style it was given and the camera position, renders nothing.
package org.maplibre.android.maps

import org.maplibre.android.camera.CameraPosition

class MapLibreMap internal constructor() {
    /** The loaded style, or null before setStyle. */
    var style: Style? = null
        private set

    private var camera: CameraPosition? = null

    /** The last camera position set, or null if none was set. */
    val cameraPosition: CameraPosition?
        get() = camera

    /** Builds the style from the builder (its sources and layers added), keeps it and calls back at once. */
    fun setStyle(builder: Style.Builder, callback: Style.OnStyleLoaded) {
        val loaded = builder.build()
        style = loaded
        callback.onStyleLoaded(loaded)
    }

    /** Calls back at once with the loaded style; does nothing while no style is loaded. */
    fun getStyle(callback: Style.OnStyleLoaded) {
        style?.let { callback.onStyleLoaded(it) }
    }

    fun setCameraPosition(cameraPosition: CameraPosition) {
        camera = cameraPosition
    }
}
