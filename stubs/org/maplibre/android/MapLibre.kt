// Stand-in for the MapLibre library entry point (the real renderer is native code that cannot run
// under Robolectric): nothing to initialise, getInstance just answers.
package org.maplibre.android

import android.content.Context

object MapLibre {
    @JvmStatic
    fun getInstance(context: Context): MapLibre = this
}
