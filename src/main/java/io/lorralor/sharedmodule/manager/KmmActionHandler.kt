package io.lorralor.sharedmodule.manager

// Marker interface for platform-specific action handlers.
interface KmmActionHandler {
}
