/*
 * Concrete config that adds nothing to the base and only passes the context interface on.
 */
package com.callalin.core_ktx.core.android

open class NXPDefaultApplicationConfig(contextInterface: NXPContextInterface) : NXPApplicationConfig(contextInterface)
