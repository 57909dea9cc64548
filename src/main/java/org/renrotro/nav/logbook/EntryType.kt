/*
 * Categories a logbook entry can carry; VoiceLogViewModel saves entries as GENERAL.
 */
package org.renrotro.nav.logbook

enum class EntryType { SAIL_CHANGE, ENGINE, WEATHER_OBS, NAV_EVENT, GENERAL }
