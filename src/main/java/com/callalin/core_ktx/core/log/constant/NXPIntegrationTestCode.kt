/*
 * Defines the integration test codes, each pairing a constant with a functionName string that is
 * identical to the constant's own name. Besides the numbered codes there is a leading NotDefine
 * entry and two trailing entries, grouped under the event-key and internal-behaviour headings. The
 * constructor stores only that string. getName returns it unchanged, except that NotDefine comes
 * back as an empty string.
 */
package com.callalin.core_ktx.core.log.constant

/**
 * Every functionName matches its constant's name, so name, functionName and valueOf agree;
 * renaming a constant without editing its string, or the reverse, would make them disagree.
 * Because NotDefine comes first with ordinal 0, each trailing number below equals its entry's
 * ordinal, for example GetManifestOrPlist is ordinal 1 and GetNexonSNByNaverChannel is 119.
 */
enum class NXPIntegrationTestCode(val functionName: String) {
    /**
     * getName matches NotDefine by comparing strings, not by identity, and turns it into an empty
     * name. Being first, it is also the entry at index 0 of values() and entries.
     */
    NotDefine("NotDefine"),
    // ------------------------- Integration Test Code -------------------------
    GetManifestOrPlist("GetManifestOrPlist"),                       // 1
    ActivateToy("ActivateToy"),                                     // 2
    ActivateDaum("ActivateDaum"),                                   // 3
    ActivateFacebook("ActivateFacebook"),                           // 4
    ActivateTwitter("ActivateTwitter"),                             // 5
    ActivateGoogleSignIn("ActivateGoogleSignIn"),                   // 6
    ActivateNaverLogin("ActivateNaverLogin"),                       // 7
    ActivateLine("ActivateLine"),                                   // 8
    Initialize("Initialize"),                                       // 9
    Maintenance("Maintenance"),                                     // 10
    UseNGSM("UseNGSM"),                                             // 11
    UseNGSX("UseNGSX"),                                             // 12
    /**
     * InitializeCallback is a constant separate from Initialize, with its own ordinal 13, so a
     * call and its callback carry different codes. The same split holds for the other entries
     * ending in Callback, most of which sit directly after the entry they pair with.
     */
    InitializeCallback("InitializeCallback"),                       // 13
    CheckMaintenance("CheckMaintenance"),                           // 14
    GetUserInfo("GetUserInfo"),                                     // 15
    GetUserInfoCallback("GetUserInfoCallback"),                     // 16
    VerifyRealNameForNexonMembership("VerifyRealNameForNexonMembership"),   // 17
    SetNPOption("SetNPOption"),                                     // 18
    GetLocale("GetLocale"),                                         // 19
    GetCountry("GetCountry"),                                       // 20
    GetCountryLetterCode("GetCountryLetterCode"),                   // 21
    LoadLocatedCountry("LoadLocatedCountry"),                       // 22
    SetLocale("SetLocale"),                                         // 23
    SetCountry("SetCountry"),                                       // 24
    LoginBySelector("LoginBySelector"),                             // 25
    LoginByType("LoginByType"),                                     // 26
    Logout("Logout"),                                               // 27
    LogoutUser("LogoutUser"),                                       // 28
    UnregisterAccount("UnregisterAccount"),                         // 29
    UnregisterAccountCallback("UnregisterAccountCallback"),         // 30
    ShowAccount("ShowAccount"),                                     // 31
    ShowAccountButNotLoginUser("ShowAccountButNotLoginUser"),       // 32
    ChangeAccount("ChangeAccount"),                                 // 33
    AlertGuestAccount("AlertGuestAccount"),                         // 34
    UseTPA("UseTPA"),                                               // 35
    RestoreAccount("RestoreAccount"),                               // 36
    LoginCallback("LoginCallback"),                                 // 37
    ShowTerms("ShowTerms"),                                         // 38
    DismissAgreeToTerms("DismissAgreeToTerms"),                     // 39
    BackupGuestData("BackupGuestData"),                             // 40
    RestoreGuestData("RestoreGuestData"),                           // 41
    GetGuestBackupCode("GetGuestBackupCode"),                       // 42
    ValidateGuestBackupCode("ValidateGuestBackupCode"),             // 43
    MigrationGuest("MigrationGuest"),                               // 44
    ShowSecondPassword("ShowSecondPassword"),                       // 45
    ShowSecondPasswordCallback("ShowSecondPasswordCallback"),       // 46
    GetBanner("GetBanner"),                                         // 47
    ShowBanner("ShowBanner"),                                       // 48
    ShowBannerCallback("ShowBannerCallback"),                       // 49
    GetPromotionBanner("GetPromotionBanner"),                       // 50
    GetPromotionBannerCallback("GetPromotionBannerCallback"),       // 51
    ShowPromotionBanner("ShowPromotionBanner"),                     // 52
    ShowPromotionBannerCallback("ShowPromotionBannerCallback"),     // 53
    ShowEndingBanner("ShowEndingBanner"),                           // 54
    ShowToday("ShowToday"),                                         // 55
    UseADID("UseADID"),                                             // 56
    ShareToSNS("ShareToSNS"),                                       // 57
    ShowOfferwall("ShowOfferwall"),                                 // 58
    GetPLCCInfo("GetPLCCInfo"),                                     // 59
    ShowPLCC("ShowPLCC"),                                           // 60
    GetTrustedDeviceStatus("GetTrustedDeviceStatus"),               // 61
    ShowTrustedDeviceSettings("ShowTrustedDeviceSettings"),         // 62
    SetPushVersion("SetPushVersion"),                               // 63
    RegisterPushToken("RegisterPushToken"),                         // 64
    ReceivePushNotification("ReceivePushNotification"),             // 65
    DispatchLocalNotification("DispatchLocalNotification"),         // 66
    CancelLocalNotification("CancelLocalNotification"),             // 67
    CancelAllLocalNotification("CancelAllLocalNotification"),       // 68
    ShowBasePlate("ShowBasePlate"),                                 // 69
    ShowNotice("ShowNotice"),                                       // 70
    ShowFAQ("ShowFAQ"),                                             // 71
    ShowHelpCenter("ShowHelpCenter"),                               // 72
    ShowNexonCustomerCenter("ShowNexonCustomerCenter"),             // 73
    SetOrientationMaskInPlistForShowHelpCenter("SetOrientationMaskInPlistForShowHelpCenter"),   // 74
    ShowWebView("ShowWebView"),                                     // 75
    ShowCommunity("ShowCommunity"),                                 // 76
    GetCommunityAlarmInfo("GetCommunityAlarmInfo"),                 // 77
    ShowEve("ShowEve"),                                             // 78
    GetVisibleEvePlacements("GetVisibleEvePlacements"),             // 79
    ShowSettlementFund("ShowSettlementFund"),                       // 80
    GetPushPolicy("GetPushPolicy"),                                 // 81
    SetPushPolicy("SetPushPolicy"),                                 // 82
    ShowPushPolicyMenu("ShowPushPolicyMenu"),                       // 83
    GetAdMessagePolicy("GetAdMessagePolicy"),                       // 84
    SetAdMessagePolicy("SetAdMessagePolicy"),                       // 85
    ConnectSNS("ConnectSNS"),                                       // 86
    GetSNSConnectionStatus("GetSNSConnectionStatus"),               // 87
    GetSNSTokenList("GetSNSTokenList"),                             // 88
    GetSNSUserInfo("GetSNSUserInfo"),                               // 89
    GetSNSFriendList("GetSNSFriendList"),                           // 90
    DisconnectSNS("DisconnectSNS"),                                 // 91
    RequestProducts("RequestProducts"),                             // 92
    CheckPurchasableItem("CheckPurchasableItem"),                   // 93
    AddApplicationMethodToRequestPayment("AddApplicationMethodToRequestPayment"),   // 94
    RequestPayment("RequestPayment"),                               // 95
    RestoreProduct("RestoreProduct"),                               // 96
    SetOutOfAppPurchasesObserver("SetOutOfAppPurchasesObserver"),   // 97
    ShowWebShop("ShowWebShop"),                                     // 98
    HandleURLForWebShop("HandleURLForWebShop"),                     // 99
    UseOneStore("UseOneStore"),                                     // 100
    ConnectGamePlatform("ConnectGamePlatform"),                     // 101
    DisconnectGamePlatform("DisconnectGamePlatform"),               // 102
    LogoutGamePlatform("LogoutGamePlatform"),                       // 103
    IsEnableGamePlatform("IsEnableGamePlatform"),                   // 104
    ShowLeaderBoard("ShowLeaderBoard"),                             // 105
    ShowAllLeaderBoard("ShowAllLeaderBoard"),                       // 106
    SubmitScore("SubmitScore"),                                     // 107
    LoadCurrentPlayerLeaderboardScore("LoadCurrentPlayerLeaderboardScore"),         // 108
    ShowAchievement("ShowAchievement"),                             // 109
    LoadAchievementData("LoadAchievementData"),                     // 110
    SetStepsAchievementImmediate("SetStepsAchievementImmediate"),   // 111
    IncrementAchievementImmediate("IncrementAchievementImmediate"), // 112
    UnlockAchievementImmediate("UnlockAchievementImmediate"),       // 113
    CaptureScreen("CaptureScreen"),                                 // 114
    GetPlayerStats("GetPlayerStats"),                               // 115
    SetGameIdentifiers("SetGameIdentifiers"),                       // 116
    ShowRuntimePermission("ShowRuntimePermission"),                 // 117
    GetNexonSN("GetNexonSN"),                                       // 118
    /**
     * This entry closes the numbered run at 119. EventKeys and CachedResult after it take ordinals
     * 120 and 121 but carry no trailing number.
     */
    GetNexonSNByNaverChannel("GetNexonSNByNaverChannel"),           // 119

    // ------------------------- 이벤트 키값 Integration Test Code -------------------------
    EventKeys("EventKeys"),

    // ------------------------- 내부 동작 Integration Test Code -------------------------
    CachedResult("CachedResult"),
    /**
     * The semicolon ends the constant list and is required because a member function follows it. A
     * new constant must go before it, and one placed above EventKeys shifts the ordinals of
     * EventKeys and CachedResult by one.
     */
    ;

    // NotDefine 은 빈 문자열로 표시한다.
    fun getName(): String = if (functionName == NotDefine.functionName) "" else functionName
}
