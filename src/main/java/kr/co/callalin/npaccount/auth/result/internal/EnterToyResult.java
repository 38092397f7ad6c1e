package kr.co.callalin.npaccount.auth.result.internal;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.internal.model.NsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.internal.model.ToyMaintenanceInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyEve;
import kr.co.callalin.npaccount.auth.result.model.NXPToyInSign;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.auth.result.model.NXToyService;

/**
 * Response of /sdk/enterToy.nx. result starts empty, so a response without it reads as no data.
 */
public class EnterToyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public EnterToyResult() {
    }

    public EnterToyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public NXToyService       service;
        public NXPToyInSign       insign;
        public NXToyBanner        endBanner;
        public NXPToyEve          eve;
        public String             country;
        public String             userArenaRegion;
        public boolean            enablePlexLogging;
        public boolean            enableForcePingLogging;
        public List<NXToyTerm>    termsAgree;
        public boolean            isPrivacyConsigned;
        public ToyMaintenanceInfo maintenanceInfo;
        public NsrrsPenaltyInfo   nsrrsPenaltyInfo;
    }
}
