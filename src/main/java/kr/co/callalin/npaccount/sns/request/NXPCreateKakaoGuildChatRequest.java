package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;

/**
 * Creates the Kakao guild chat of a guild (/sdk/kakao/createGuildChat.nx).
 */
public class NXPCreateKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPCreateKakaoGuildChatRequest(String guildId, String guildName, String guidAccountId, String nickname, String worldId, String guildImgUrl, String guildDesc, String profileImgUrl) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/kakao/createGuildChat.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("guildId", guildId);
        body.put("guildName", guildName);
        body.put("guidAccountId", guidAccountId);
        body.put("nickname", nickname);
        body.put("worldId", worldId);
        body.put("guildImgUrl", guildImgUrl);
        body.put("guildDesc", guildDesc);
        body.put("profileImgUrl", profileImgUrl);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPCreateKakaoGuildChatResult.class);
    }
}
