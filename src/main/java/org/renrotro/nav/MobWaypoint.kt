package org.renrotro.nav

// data class for MOB waypoint
data class MobWaypoint(
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long
)
