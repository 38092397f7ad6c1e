// Stand-in for the Kakao Game SDK (com.kakaogame), which is not served: only the members the SDK calls.
package com.kakaogame;

/** The signed-in player, or null when nobody is signed in. */
public class KGLocalPlayer extends KGPlayer {
    private static KGLocalPlayer current;

    private final String memberKey;
    private final KGKakaoProfile profile;

    KGLocalPlayer(String playerId, String memberKey, String nickname) {
        super(playerId);
        this.memberKey = memberKey;
        this.profile = new KGKakaoProfile(memberKey, nickname);
    }

    public static synchronized KGLocalPlayer getCurrentPlayer() { return current; }

    static synchronized void setCurrentPlayer(KGLocalPlayer player) { current = player; }

    public String getMemberKey() { return memberKey; }

    public KGIdpProfile getIdpProfile() { return profile; }
}
