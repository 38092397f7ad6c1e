package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPLeaveKakaoGuildChatResult;

/**
 * Leaves the Kakao guild chat of a guild (/sdk/kakao/leaveGuildChat.nx).
 */
public class NXPLeaveKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPLeaveKakaoGuildChatRequest(String guidAccountId, String guildId, String worldId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/kakao/leaveGuildChat.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("guidAccountId", guidAccountId);
        body.put("guildId", guildId);
        body.put("worldId", worldId);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPLeaveKakaoGuildChatResult.class);
    }
}
