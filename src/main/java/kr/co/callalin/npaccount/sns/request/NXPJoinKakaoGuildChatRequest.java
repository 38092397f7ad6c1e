package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPJoinKakaoGuildChatResult;

/**
 * Joins the Kakao guild chat of a guild (/sdk/kakao/joinGuildChat.nx).
 */
public class NXPJoinKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPJoinKakaoGuildChatRequest(String guidAccountId, String guildId, String nickname, String worldId, String profileImgUrl) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/kakao/joinGuildChat.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("guidAccountId", guidAccountId);
        body.put("guildId", guildId);
        body.put("nickname", nickname);
        body.put("worldId", worldId);
        body.put("profileImgUrl", profileImgUrl);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPJoinKakaoGuildChatResult.class);
    }
}
