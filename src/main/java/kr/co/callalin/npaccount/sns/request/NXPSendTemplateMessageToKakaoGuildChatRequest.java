package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatTemplateMessageResult;

/**
 * Posts a template message to a Kakao guild chat (/sdk/kakao/sendGuildChatTemplateMessage.nx).
 */
public class NXPSendTemplateMessageToKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPSendTemplateMessageToKakaoGuildChatRequest(String guidAccountId, String guildId, String templateId, Map<String, String> templateArgs, String worldId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/kakao/sendGuildChatTemplateMessage.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("guidAccountId", guidAccountId);
        body.put("guildId", guildId);
        body.put("templateId", templateId);
        body.put("templateArgs", templateArgs);
        body.put("worldId", worldId);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPSendKakaoGuildChatTemplateMessageResult.class);
    }
}
