/*
 * Extension helpers that let a KoinScopeComponent resolve instances from its own scope and create
 * that scope; inject defers the same get call into a block passed to h_2.a with the chosen mode.
 */
package co.ab180.dependencies.org.koin.core.scope

import c1.g_2
import c1.h_2
import c1.k_2

import co.ab180.dependencies.org.koin.core.qualifier.Qualifier
import co.ab180.dependencies.org.koin.core.qualifier.TypeQualifier
import co.ab180.dependencies.org.koin.ext.getFullName

import o1.a_2

inline fun <reified T : Any> KoinScopeComponent.inject(
    qualifier: Qualifier? = null,
    mode: k_2 = k_2.SYNCHRONIZED,
    noinline parameters: a_2? = null
): g_2<T> = h_2.a(mode) { get<T>(qualifier, parameters) }

inline fun <reified T : Any>  KoinScopeComponent.get(
    qualifier: Qualifier? = null,
    noinline parameters: a_2? = null
): T = this.scope.get(qualifier, parameters)

/**
 * For a com.example.Foo whose identity hash is 12345 this yields "com.example.Foo@12345", so
 * instances of one class differ only by that hash.
 */
fun <T : KoinScopeComponent> T.getScopeId(): ScopeID = this.javaClass.kotlin.getFullName() + "@" + System.identityHashCode(this)

fun <T : KoinScopeComponent> T.getScopeName(): TypeQualifier = TypeQualifier(this::class)

fun <T : KoinScopeComponent> T.newScope(source: Any? = null): Scope = getKoin().createScope(getScopeId(), getScopeName(), source)
