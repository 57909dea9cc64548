package org.renrotro.nav.data.api

/** Marine forecast endpoints; none is called yet. */
interface MarineApiService
