package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;

/**
 * Restores the account of a migration token on this device (/sdk/migration.nx): the server answers the
 * account's guid and a token for this device; the migration token is used up.
 */
public class NXToyMigrationRequest extends NXToyBoltRequest {
    public NXToyMigrationRequest(@NonNull String mgToken) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/migration.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("mgToken", mgToken);
        body.put("uuid", NXToyCommonPreferenceController.getInstance().getUUID());
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyMigrationResult.class);
    }
}
