package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPUpdateKakaoGuildChatProfileResult;

/**
 * Changes the member profile in a Kakao guild chat (/sdk/kakao/updateGuildChatProfile.nx).
 */
public class NXPUpdateKakaoGuildChatProfileRequest extends NXToyBoltRequest {
    public NXPUpdateKakaoGuildChatProfileRequest(String guidAccountId, String guildId, String nickname, String worldId, String profileImgUrl) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/kakao/updateGuildChatProfile.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("guidAccountId", guidAccountId);
        body.put("guildId", guildId);
        body.put("nickname", nickname);
        body.put("worldId", worldId);
        body.put("profileImgUrl", profileImgUrl);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPUpdateKakaoGuildChatProfileResult.class);
    }
}
