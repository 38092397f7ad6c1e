package com.callalin.core.auth;

/**
 * Result codes of the sign-in and account flows. Codes from 2000 come from the SDK itself, codes
 * from 2500 are the auth server's answers.
 */
public enum AuthErrorCode {
    Success(0),
    Unknown(1004),

    UserCancel(2001),
    InternalLogicError(2002),
    InvalidAuth(2003),
    AlreadyRunningInAnotherProcess(2004),
    CustomTabsSupportNotFound(2005),
    ArenaCSPageClosed(2006),
    BeanfunInvalidClientId(2007),
    BeanfunInvalidSignInResponse(2008),
    OTPInternalError(2009),
    OTPSchemeParsingFailed(2010),
    InsignTurnstileUserCancel(2011),
    InsignTurnstileVerificationFail(2012),
    TurnstilePageTimeout(2013),
    UnregisterNexonAccountCancel(2014),
    UnregisterNexonAccountFailed(2015),
    VerifyParentalIdentityCancel(2016),
    NexonAccountWithdrawalNotSupported(2017),
    NotUsedGuestUserOrNotLoggedInUser(2018),
    CanNotDeleteGlobalAccount(2019),
    InvalidSignUpCredentials(2020),

    NoActionRequired(2500),
    NeedAuth(2501),
    InactiveAccount(2502),
    WithdrawalProcessingByTheUser(2503),
    AuthBannedUser(2504),
    NeedChannelingAgree(2505),
    UsingNpsnUserNeedResolve(2506),
    NeedToCreateArenaAccount(2507),
    NeedToSwapWithCfToken(2508),
    NeedTurnstileVerification(2509),
    NsrrsBlockIdentityVerification(2510),
    NsrrsCommonBlock(2511),
    NotVerifiedKrpcUser(2512),
    ArenaAuthAlreadyExistID(2513),
    ArenaAuthNeedEmailVerification(2514),
    ArenaAuthPasswordResetRequired(2515),
    ArenaAuthReactivationRequired(2516);

    public final int value;

    AuthErrorCode(int value) {
        this.value = value;
    }

    /**
     * @return the constant with this value, Unknown for any other value
     */
    public static AuthErrorCode convertIntErrorCodeToEnumErrorCode(int value) {
        for (AuthErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return Unknown;
    }
}
