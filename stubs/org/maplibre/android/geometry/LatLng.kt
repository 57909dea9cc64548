// Stand-in for the MapLibre LatLng (the real map renderer cannot run under Robolectric):
// a plain latitude/longitude value in degrees.
package org.maplibre.android.geometry

data class LatLng(val latitude: Double, val longitude: Double)
