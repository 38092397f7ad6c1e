/*
 * Base application config that holds the context interface in a @Transient field, which Java
 * serialization leaves out.
 */
package com.callalin.core_ktx.core.android

abstract class NXPApplicationConfig(@Transient private val contextInterface: NXPContextInterface) : NXPApplicationConfigInterface {
    fun getContextInterface(): NXPContextInterface {
        return contextInterface
    }
}
