/*
 * Holds the account emails and provider code that a completion screen binds to. The fields stay
 * empty until initialize copies its three arguments into them.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel

import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

internal class NUIArenaAccountMigrationCompletionViewModel {
    val tpaEmail: ObservableField<String> = ObservableField()
    val arenaAccountEmail: ObservableField<String> = ObservableField()
    val tpaProviderCode: ObservableInt = ObservableInt()

    fun initialize(
        arenaAccountEmail: String,
        tpaEmail: String,
        tpaProviderCode: Int
    ) {
        this.tpaEmail.set(tpaEmail)
        this.arenaAccountEmail.set(arenaAccountEmail)
        this.tpaProviderCode.set(tpaProviderCode)
    }
}
