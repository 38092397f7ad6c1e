package io.lorralor.android.apptest.manager

import io.lorralor.sharedmodule.datetime.Instant

/**
 * The epoch-zero instant means "no end time". Every current time is later, so it always counts as
 * expired.
 */
internal val ZERO_TIME = Instant.fromEpochMilliseconds(0)
