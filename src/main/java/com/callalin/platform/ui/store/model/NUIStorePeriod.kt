/*
 * Describes a length of time as a count of NUIPeriodUnit units, with equality by value.
 */
package com.callalin.platform.ui.store.model

data class NUIStorePeriod(val numberOfPeriods: Int, val unit: NUIPeriodUnit)
