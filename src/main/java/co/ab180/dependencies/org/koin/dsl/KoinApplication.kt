package co.ab180.dependencies.org.koin.dsl

import c1.w_2

import co.ab180.dependencies.org.koin.core.KoinApplication

/**
 * Create a new Koin Application
 * @param appDeclaration - Koin Application configuration function
 */
fun koinApplication(appDeclaration: (KoinApplication.() -> w_2)? = null): KoinApplication {
    // The declaration runs on the new application before it is returned. Passing null returns it
    // unconfigured.
    return KoinApplication.init().apply { appDeclaration?.invoke(this) }
}
