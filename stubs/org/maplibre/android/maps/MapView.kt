// Stand-in for the MapLibre map view, whose native renderer cannot run under Robolectric: keeps one
// MapLibreMap for the app, draws nothing but a plain sea-coloured area.
package org.maplibre.android.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View

fun interface OnMapReadyCallback {
    fun onMapReady(map: MapLibreMap)
}

class MapView : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val map = MapLibreMap()

    init {
        setBackgroundColor(SEA_COLOUR)
    }

    /** Hands the callback this view's one map, at once. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        callback.onMapReady(map)
    }

    // Lifecycle calls the host must forward; there is no renderer to start or stop.
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onSaveInstanceState(outState: Bundle) {}
    fun onLowMemory() {}
    fun onDestroy() {}

    companion object {
        /** The plain sea colour the view paints (light sea blue). */
        const val SEA_COLOUR: Int = 0xFFAAD3DF.toInt()
    }
}
