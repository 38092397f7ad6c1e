package com.callalin.platform.ui.plate.model

import androidx.annotation.DrawableRes
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.R

/**
 * The meta map as JSON; an empty object when it cannot be written.
 */
internal fun toJsonString(meta: Map<String, Any?>): String = NXPJsonUtil.toJsonString(meta) ?: "{}"

/**
 * One tile of the service menu. type strings from the server (NUIRecipeConstants) pick the subtype;
 * code is the type string, so logs and the game see what the server sent.
 */
sealed class NUIRecipe {
    abstract val title: String
    abstract val code: String

    @get:DrawableRes
    abstract val icon: Int

    /** Tiles of one plate differ by code and title. */
    val id: String
        get() = "$code/$title"

    enum class GameRating { ALL, Y12, Y15, TEST, JUVENILES }

    enum class UrlIconType(@DrawableRes val icon: Int) {
        GUIDE(R.drawable.nui_recipe_icon_guide),
        ERROR_REPORT(R.drawable.nui_recipe_icon_report),
        COMPANY(R.drawable.nui_recipe_icon_info),
        BALANCE(R.drawable.nui_recipe_icon_info),
        PAYMENT(R.drawable.nui_recipe_icon_info),
        SUGGESTION(R.drawable.nui_recipe_icon_guide),
        LINK(R.drawable.nui_recipe_icon_link),
    }

    data class BatchNotice(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_notice
    }

    data class Notice(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_notice
    }

    data class FAQ(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_guide
    }

    data class Terms(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_info
    }

    data class Account(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_account
    }

    data class CustomerCenter(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_report
    }

    data class NexonCustomerCenter(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_report
    }

    data class GameInfo(
        override val title: String,
        val ratingNumber: String,
        val rating: GameRating,
        override val code: String,
    ) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_info
    }

    data class Url(override val title: String, val url: String, val iconType: UrlIconType, override val code: String) :
        NUIRecipe() {
        override val icon get() = iconType.icon
    }

    data class UrlExternal(
        override val title: String,
        val url: String,
        val iconType: UrlIconType,
        override val code: String,
    ) : NUIRecipe() {
        override val icon get() = iconType.icon
    }

    data class UrlBypass(override val title: String, val url: String, val iconType: UrlIconType, override val code: String) :
        NUIRecipe() {
        override val icon get() = iconType.icon
    }

    data class DataBackup(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_data
    }

    data class DataRestore(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_data
    }

    /** A tile the game handles itself: its meta goes to the game as JSON. */
    data class Meta(override val title: String, val meta: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_game
    }

    data class PushSetting(
        override val title: String,
        val pushButtonName: String,
        val smsButtonName: String,
        val nightPushButtonName: String,
        val emailButtonName: String,
        override val code: String,
    ) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_setting
    }

    data class Today(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_notice
    }

    data class Probability(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_info
    }

    data class Community(override val title: String, val params: Map<String, String>, override val code: String) :
        NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_game
    }

    data class KRPCAccountDeletion(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_account
    }

    data class GlobalAccountDeletion(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_account
    }

    data class KakaoAccount(override val title: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_account
    }

    data class UserConsentList(override val title: String, val json: String, override val code: String) : NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_setting
    }

    data class NexonOpenAPIPolicy(override val title: String, val buttonName: String, override val code: String) :
        NUIRecipe() {
        override val icon get() = R.drawable.nui_recipe_icon_setting
    }

    /** A type this SDK does not know; shown, and reported to the game as it came. */
    data class NotImplemented(override val title: String, val type: String) : NUIRecipe() {
        override val code get() = type
        override val icon get() = R.drawable.nui_recipe_icon_link
    }

    companion object {
        /**
         * Builds the tile for a recipe of the plate: type picks the subtype, meta fills its fields.
         */
        fun createWithMeta(type: String, title: String, meta: Map<String, Any?>?): NUIRecipe {
            val data = meta ?: emptyMap()
            val code = type
            return when (type) {
                NUIRecipeConstants.BATCH_NOTICE.type -> BatchNotice(title, code)
                NUIRecipeConstants.NOTICE.type -> Notice(title, code)
                NUIRecipeConstants.FAQ.type -> FAQ(title, code)
                NUIRecipeConstants.TERMS.type -> Terms(title, code)
                NUIRecipeConstants.ACCOUNT.type -> Account(title, code)
                NUIRecipeConstants.CUSTOMER_CENTER.type -> CustomerCenter(title, code)
                NUIRecipeConstants.NEXON_CUSTOMER_CENTER.type -> NexonCustomerCenter(title, code)
                NUIRecipeConstants.GAME_INFO.type -> GameInfoFactory.create(title, data, code)
                NUIRecipeConstants.URL.type,
                NUIRecipeConstants.URL_BYPASS_AUTH.type,
                NUIRecipeConstants.URL_EXTERNAL.type -> UrlRecipeFactory.create(type, title, data, code)
                NUIRecipeConstants.DATA_BACKUP.type -> DataBackup(title, code)
                NUIRecipeConstants.DATA_RESTORE.type -> DataRestore(title, code)
                NUIRecipeConstants.META.type -> Meta(title, toJsonString(data), code)
                NUIRecipeConstants.PUSH_SETTING.type -> PushSettingFactory.create(title, data, code)
                NUIRecipeConstants.TODAY.type -> Today(title, code)
                NUIRecipeConstants.PROBABILITY.type -> Probability(title, code)
                NUIRecipeConstants.COMMUNITY.type -> CommunityFactory.create(title, data, code)
                NUIRecipeConstants.KRPC_ACCOUNT_DELETION.type -> KRPCAccountDeletion(title, code)
                NUIRecipeConstants.GLOBAL_ACCOUNT_DELETION.type -> GlobalAccountDeletion(title, code)
                NUIRecipeConstants.KAKAO_ACCOUNT.type -> KakaoAccount(title, code)
                NUIRecipeConstants.USER_CONSENT_LIST.type -> UserConsentListFactory.create(title, data, code)
                NUIRecipeConstants.NEXON_OPEN_API_POLICY.type -> NexonOpenApiFactory.create(title, data, code)
                else -> NotImplemented(title, type)
            }
        }
    }
}
