package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatFeedMessageResult;

/**
 * Posts a feed message to a Kakao guild chat (/sdk/kakao/sendGuildChatFeedMessage.nx).
 */
public class NXPSendFeedMessageToKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPSendFeedMessageToKakaoGuildChatRequest(String guidAccountId, String guildId, String message, String iconImgUrl, String worldId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/kakao/sendGuildChatFeedMessage.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("guidAccountId", guidAccountId);
        body.put("guildId", guildId);
        body.put("message", message);
        body.put("iconImgUrl", iconImgUrl);
        body.put("worldId", worldId);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPSendKakaoGuildChatFeedMessageResult.class);
    }
}
