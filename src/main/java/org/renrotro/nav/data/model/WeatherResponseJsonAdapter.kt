package org.renrotro.nav.data.model
