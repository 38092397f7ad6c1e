package com.callalin.core.requestpostman.constants;

/**
 * Tells which call a result answers (NXToyResult.requestTag). A sign-in result carries the login
 * type value instead, so these values start above the login types.
 */
public enum NXToyRequestTag {
    NotUsedRequestTag(100),
    Login(101),
    LoginWithEmail(102),
    EnterToy(103),
    AgreeTerms(104),
    SaveTermsOfAgree(105),
    GetPolicyList(106),
    GetPushPolicy(107),
    SetPushPolicy(108),
    GetSmsEnabled(109),
    GetBannerList(110),
    DataRestore(111),
    ShowPushMenu(112),
    ShowCommunity(113),
    InAppWebView(114),
    CloseWeb(115),
    PlateButtonClick(116),
    PlateClosed(117),
    BillingRequestProduct(118),
    BillingPayment(119),
    BillingFinish(120),
    BillingRestore(121),
    DisconnectKakao(122),
    GetKakaoFriends(123),
    GetKakaoInvitableFriends(124),
    SendKakaoInviteMessage(125),
    OpenKakaoTalkChattingTab(126);

    public final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The tag of a sign-in result is its login type value.
     */
    public static int getCodeFromLoginType(int loginType) {
        return loginType;
    }
}
