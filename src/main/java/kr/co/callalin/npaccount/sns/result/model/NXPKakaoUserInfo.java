package kr.co.callalin.npaccount.sns.result.model;

/**
 * Kakao profile of a player, with the NPSN it is linked to (0 and "" when not linked).
 */
public class NXPKakaoUserInfo {
    public long    npsn;
    public String  guid;
    public String  playerId;
    public String  memberKey;
    public String  nickname;
    public String  profileImageUrl;
    public String  thumbnailImageUrl;
    public boolean isAllowedMessage;
    public int     remainingInviteCount;
    public int     remainingGroupMessageCount;
    public String  accessToken;
}
