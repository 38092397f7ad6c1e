/*
 * Data binding adapters that fill TextViews on the arena account migration screens with localized
 * text. The two migration adapters share one step: they turn the provider code into a display name
 * and, when a masked email exists, join the two with "+". The result fills the placeholder of a
 * localized template. The error adapter sets text and can toggle visibility, and the last-access
 * adapter writes only when it has a date.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration

import android.view.View
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.callalin.platform.ui.R
import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil

/**
 * With requireAll true, data binding uses this adapter only when a layout sets both attributes.
 */
@BindingAdapter(
    value = [
        "migrationCompletedProviderCode",
        "migrationCompletedTPAEmail"
    ],
    requireAll = true
)
fun setArenaAccountMigrationCompletionDescription(
    textview: TextView,
    providerCodeForMigration: Int,
    maskedEmailForMigration: String?
) {
    val providerString = NPLoginUIUtil.getNameFromLoginType(providerCodeForMigration)
    // Example: a null, empty or whitespace-only email gives just the provider name; otherwise the
    // text becomes "name+email".
    val providerAndEmail = if (maskedEmailForMigration.isNullOrBlank()) {
        providerString
    } else {
        "${providerString}+${maskedEmailForMigration}"
    }

    val localeManager = NXToyLocaleManager.getInstance(textview.context)
    val accountCreationText = localeManager.getString(R.string.npres_auth_arena_account_creation_completion_text)
    val accountMigrationText = localeManager.getString(R.string.npres_auth_arena_account_migration_completion_text)
    // String.format ignores extra arguments, so a template without a placeholder is shown
    // unchanged.
    val formattedAccountMigrationText = String.format(accountMigrationText, providerAndEmail)

    // Puts the creation text on the first line and the formatted migration text on the second.
    val finalText = String.format("%s\n%s", accountCreationText, formattedAccountMigrationText)

    textview.text = finalText
}

/**
 * These names are passed as a plain vararg rather than through value = [...], and they mean the
 * same thing.
 */
@BindingAdapter(
    "providerCodeForMigration",
    "maskedEmailForMigration",
    requireAll = true
)
fun setArenaAccountMigrationNoticeDescription(
    textview: TextView,
    providerCodeForMigration: Int,
    maskedEmailForMigration: String?
) {
    val providerString = NPLoginUIUtil.getNameFromLoginType(providerCodeForMigration)
    val providerAndEmail = if (maskedEmailForMigration.isNullOrBlank()) {
        providerString
    } else {
        "${providerString}+${maskedEmailForMigration}"
    }

    val localeManager = NXToyLocaleManager.getInstance(textview.context)
    val accountMigrationNoticeDescriptionText = localeManager.getString(R.string.npres_auth_arena_account_migration_notice_description_text)
    val formattedAccountMigrationNoticeDescriptionText = String.format(accountMigrationNoticeDescriptionText, providerAndEmail)

    textview.text = formattedAccountMigrationNoticeDescriptionText
}

/**
 * With requireAll false, a layout may set either attribute alone, and data binding fills an unset
 * attribute with its type's default value.
 */
@BindingAdapter(
    value = [
        "errorMessage",
        "hideWhenEmpty"
    ],
    requireAll = false
)
fun setErrorMessage(textview: TextView, errorMessage: String?, hideWhenEmpty: Boolean = true) {
    textview.text = errorMessage
    // When hideWhenEmpty is false, visibility is left as the layout set it.
    if (hideWhenEmpty) {
        // A null or "" message is GONE and takes no layout space, while a whitespace-only message
        // counts as non-empty and stays visible.
        textview.visibility = if (errorMessage.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}


@BindingAdapter("arenaAccountLastAccessDate")
fun setLastAccessDate(textview: TextView, lastAccessDate: String?) {
    // A null or empty date leaves the TextView's existing text untouched.
    if (!lastAccessDate.isNullOrEmpty()) {
        val lastAccessDateText = NXToyLocaleManager.getInstance(textview.context).getString(R.string.npres_auth_arena_prev_account_last_access_date_text)
        val formattedLastAccessDateText = String.format(lastAccessDateText, lastAccessDate)

        textview.text = formattedLastAccessDateText
    }
}
