package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;

/**
 * Receives a Kakao friend list.
 */
public interface NXPKakaoFriendsListener {
    void onResult(NXPKakaoFriendsResult result);
}
