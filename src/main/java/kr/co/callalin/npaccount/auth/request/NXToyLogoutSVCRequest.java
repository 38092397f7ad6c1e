package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Ends the account's session on the server (/sdk/logoutSVC.nx): its token stops working. The
 * device id names the device whose session ends; null for this device.
 */
public class NXToyLogoutSVCRequest extends NXToyBoltRequest {
    public NXToyLogoutSVCRequest(@NonNull NXPAuthRequestCredential credential, @Nullable String deviceUUID) {
        super(credential, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/logoutSVC.nx");
        Map<String, Object> body = new HashMap<>();
        if (deviceUUID != null) {
            body.put("uuid", deviceUUID);
        }
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyResult.class);
    }
}
