/*
 * Holds optional meta, service payload and a deprecated character id for a purchase restore, set
 * through setters that return this for chaining, and turns them into store restore params. No
 * field has a default, so any unset value is passed to the builder as null.
 */
package kr.co.callalin.npaccount.billing;

import androidx.annotation.NonNull;

import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.platform.ui.store.model.NUIRestoreParams;
import com.callalin.platform.ui.store.model.NUIStoreSystemType;

import org.json.JSONObject;

public class NXPRestoreInfo {

    private JSONObject meta;
    private JSONObject servicePayload;
    @ExcludeFromDocs
    @Deprecated
    private String characterId;

    public JSONObject getMeta() {
        return meta;
    }

    public NXPRestoreInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public NXPRestoreInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    @ExcludeFromDocs
    @Deprecated
    public String getCharacterId() {
        return characterId;
    }

    @ExcludeFromDocs
    @Deprecated
    public NXPRestoreInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    @ExcludeFromDocs
    @NonNull
    @Override
    public String toString() {
        // Meta and the service payload are masked as "hidden"; only the character id is printed.
        return "NXPRestoreInfo { "
                + "servicePayload:hidden,\n"
                + "meta:hidden,\n"
                + "characterId:" + characterId + " }";
    }

    @ExcludeFromDocs
    public NUIRestoreParams createRestoreParams(String potFountainId, boolean checkOnlyIfNeeded, NUIStoreSystemType type){

        // The fountain id, the check-only flag and the store type come from the caller rather than
        // stored state. All values go to the builder by position.
        return new NUIRestoreParams.Builder(
                potFountainId,
                type,
                characterId,
                meta,
                servicePayload,
                checkOnlyIfNeeded).build();
    }

}
