package com.callalin.platform.ui.analytics.eventkeys.core

import android.content.Context
import android.content.Intent

/**
 * The `NUIEventKey` interface defines methods for handling event tracking and analytics configuration in an application.
 *
 * Implementation classes should override these methods to provide specific functionality for tracking events and
 * configuring analytics settings.
 *
 */
interface NUIEventKey {
    /**
     * Track a custom event with the specified event title and parameters.
     * @param applicationContext The context of the application.
     * @param eventTitle The title of the event to be tracked.
     * @param parameters A map containing additional parameters for the event.
     */
    fun trackingEvent(
        applicationContext: Context,
        eventTitle: String,
        parameters: Map<String, Any>,
    )

    /**
     * Track a purchase event with the specified event key and parameters.
     * @param applicationContext The context of the application.
     * @param eventKey The event key associated with the purchase event.
     * @param parameters A map containing additional parameters for the purchase event.
     */
    fun trackingPurchase(
        applicationContext: Context,
        eventKey: String,
        parameters: Map<String, Any>,
    )

    /**
     * Perform event key initialization.
     * @param applicationContext The context of the application.
     */
    fun initializeEventKeys(applicationContext: Context) = run { }

    /**
     * Handle deep linking for the provided intent.
     * @param applicationContext The context of the application.
     * @param intent The intent for which deep linking should be performed.
     */
    fun deepLink(applicationContext: Context, intent: Intent?) = run { }

    /**
     * Set debug mode for the application.
     * @param applicationContext The context of the application.
     * @param debugMode A boolean indicating whether debug mode should be enabled.
     */
    fun setDebugMode(applicationContext: Context, debugMode: Boolean) = run { }

    /**
     * Set the user ID for the application.
     * @param applicationContext The context of the application.
     * @param userID The user ID to be set for the application.
     */
    fun setUserID(applicationContext: Context, userID: String) = run { }
}
