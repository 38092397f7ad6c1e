/*
 * An empty internal implementation of KmmActionHandler that adds no members.
 */
package io.lorralor.sharedmodule.manager

internal class DummyHandler: KmmActionHandler {
}
