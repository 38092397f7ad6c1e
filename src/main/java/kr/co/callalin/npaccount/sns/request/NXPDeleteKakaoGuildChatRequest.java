package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPDeleteKakaoGuildChatResult;

/**
 * Deletes the Kakao guild chat of a guild (/sdk/kakao/deleteGuildChat.nx).
 */
public class NXPDeleteKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPDeleteKakaoGuildChatRequest(String guidAccountId, String guildId, String worldId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/kakao/deleteGuildChat.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("guidAccountId", guidAccountId);
        body.put("guildId", guildId);
        body.put("worldId", worldId);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPDeleteKakaoGuildChatResult.class);
    }
}
