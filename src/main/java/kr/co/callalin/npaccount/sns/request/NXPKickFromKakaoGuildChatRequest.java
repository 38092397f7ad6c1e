package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPRemoveKakaoGuildChatUserResult;

/**
 * Removes a member, by NPSN, from a Kakao guild chat (/sdk/kakao/kickFromGuildChat.nx).
 */
public class NXPKickFromKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPKickFromKakaoGuildChatRequest(String guidAccountId, String npsn, String guildId, String worldId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/kakao/kickFromGuildChat.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("guidAccountId", guidAccountId);
        body.put("npsn", npsn);
        body.put("guildId", guildId);
        body.put("worldId", worldId);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPRemoveKakaoGuildChatUserResult.class);
    }
}
