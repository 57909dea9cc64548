/*
 * The three load states, where Error carries a message to show.
 */
package org.renrotro.nav.ui

sealed class UiState {
    object Loading : UiState()
    object Success : UiState()
    data class Error(val message: String) : UiState()
}
