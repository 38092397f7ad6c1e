// Stand-in for the Kakao Game SDK (com.kakaogame), which is not served: only the members the SDK calls.
package com.kakaogame;

/** Kakao profile; on this machine it is the local user's, named after the OS account. */
public class KGKakaoProfile extends KGIdpProfile {
    private final String memberKey;
    private final String nickname;

    KGKakaoProfile(String memberKey, String nickname) {
        this.memberKey = memberKey;
        this.nickname = nickname;
    }

    public String getMemberKey() { return memberKey; }
    public String getNickname() { return nickname; }
    public String getProfileImageUrl() { return ""; }
    public String getThumbnailImageUrl() { return ""; }
    public boolean isAllowedMessage() { return true; }
    public int getRemainingInviteCount() { return 0; }
    public int getRemainingGroupMessageCount() { return 0; }
}
