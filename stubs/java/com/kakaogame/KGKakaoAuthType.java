// Stand-in for the Kakao Game SDK (com.kakaogame), which is not served: only the members the SDK calls.
package com.kakaogame;

public enum KGKakaoAuthType {
    KakaoAllType
}
