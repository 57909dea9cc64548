/*
 * Runs a permission flow through injected callbacks: start() reports a grant at once or requests,
 * and onResult() reports the answer.
 */
package org.renrotro.nav.ui

class LocationPermissionHandler(
    private val checkGranted:    () -> Boolean,
    private val onGranted:       () -> Unit,
    private val onDenied:        () -> Unit,
    private val requestPermissions: () -> Unit
) {
    fun start() {
        if (checkGranted()) {
            onGranted()
        } else {
            requestPermissions()
        }
    }

    fun onResult(grants: Map<String, Boolean>) {
        // One granted entry is enough; an empty map leads to onDenied.
        if (grants.values.any { it }) {
            onGranted()
        } else {
            onDenied()
        }
    }
}
