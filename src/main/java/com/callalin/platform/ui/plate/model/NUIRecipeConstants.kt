/*
 * Pairs each recipe kind with the type string it is matched by; enum names and strings often
 * differ, so a lookup such as UrlRecipeFactory.create's must compare against type, never against
 * name.
 */
package com.callalin.platform.ui.plate.model

internal enum class NUIRecipeConstants(val type: String) {
    BATCH_NOTICE("BATCH_NOTICE"),
    NOTICE("NOTICE"),
    FAQ("FAQ"),
    TERMS("TERMS"),
    /**
     * Matches "MY_ACCOUNT", not "ACCOUNT".
     */
    ACCOUNT("MY_ACCOUNT"),
    CUSTOMER_CENTER("CUSTOMER_CENTER"),
    NEXON_CUSTOMER_CENTER("CUSTOMER_CENTER_NCS"),
    GAME_INFO("GAME_RATING"),
    URL("GO_URL_WEB_VIEW"),
    URL_BYPASS_AUTH("BYPASS_AUTH_URL_WEB_VIEW"),
    URL_EXTERNAL("GO_URL_BROWSER"),
    DATA_BACKUP("GAME_DATA_BACKUP"),
    DATA_RESTORE("GAME_DATA_RESTORE"),
    META("META"),
    PUSH_SETTING("PUSH"),
    TODAY("TODAY"),
    PROBABILITY("PROBABILITY"),
    COMMUNITY("COMMUNITY"),
    KRPC_ACCOUNT_DELETION("ACCOUNT_UNREGISTER_KR"),
    GLOBAL_ACCOUNT_DELETION("ACCOUNT_UNREGISTER_ARENA"),
    KAKAO_ACCOUNT("KAKAO_ACCOUNT_SETTINGS"),
    USER_CONSENT_LIST("CONSENT_POPUP"),
    NEXON_OPEN_API_POLICY("NX_OPEN_API"),
}
