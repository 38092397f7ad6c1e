package kr.co.callalin.npaccount.stats.analytics.feature.logfilter;

/**
 * What happens to a common field before a log is sent: left out, replaced by its SHA-256 hash, or
 * masked with asterisks.
 */
public enum NPALogFieldFilterType {
    NPALogFieldFilterTypeExclude,
    NPALogFieldFilterTypeHashing,
    NPALogFieldFilterTypeMasking
}
