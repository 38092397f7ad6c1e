package com.callalin.core.requestpostman.constants;

/**
 * The sign-in provider of a session, as the server stores it in the session's type.
 */
public enum NXToyLoginType {
    LoginTypeNotLogined(0),
    LoginTypeGuest(1),
    LoginTypeEmail(2),
    LoginTypeKakao(3),
    LoginTypeGoogle(4),
    LoginTypeFaceBook(5),
    LoginTypeTwitter(6),
    LoginTypeApple(7),
    LoginTypeLine(8),
    LoginTypeNaver(9),
    LoginTypeNaverChannel(10),
    LoginTypeNXCom(11),
    LoginTypeNXArena(12),
    LoginTypeNXJapan(13),
    LoginTypeNXNet(14),
    LoginTypeGameCenter(15),
    LoginTypeBeanfun(16),
    LoginTypePlayNow(17),
    LoginTypeNexonPlay(18),
    LoginTypeMapleId(19),
    LoginTypeMapleUniverse(20),
    LoginTypePlayPark(21),
    LoginTypeSteam(22),
    LoginTypeXbox(23),
    LoginTypePSN(24),
    LoginTypeNintendo(25);

    public final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the constant with this value, LoginTypeNotLogined for any other value
     */
    public static NXToyLoginType convertIntLoginTypeToEnumLoginType(int value) {
        for (NXToyLoginType loginType : values()) {
            if (loginType.value == value) {
                return loginType;
            }
        }
        return LoginTypeNotLogined;
    }

    /**
     * True for every known provider; a signed-out session and unknown values are not valid.
     */
    public static boolean isValidLoginType(int value) {
        return convertIntLoginTypeToEnumLoginType(value) != LoginTypeNotLogined;
    }

    /**
     * True for a valid sign-in through an account provider, i.e. neither signed out nor guest.
     */
    public static boolean isMainProviderType(int value) {
        return isValidLoginType(value) && value != LoginTypeGuest.value;
    }
}
