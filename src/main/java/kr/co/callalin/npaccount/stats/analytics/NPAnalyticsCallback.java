/*
 * Carries the success flag of an analytics call back to the caller.
 */
package kr.co.callalin.npaccount.stats.analytics;

public interface NPAnalyticsCallback {

	void onResult(boolean isSuccess);

}
