package kr.co.callalin.npaccount.auth.result;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

/**
 * Response of /sdk/signInWithTicket.nx: the account the PlayNow page's ticket signed in to, with its
 * token, as a sign-in answers it.
 */
public class NXPSignInWithTicketResponse extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String guid;
        public long npSN;
        public String npToken;
        public String memberId;
        public int memberType;
        public int isNewUser;
        public int loginResultType;
        public List<NXToyTerm> termsAgree;
    }

    /**
     * The same answer as a sign-in's ToyLoginResult (error code and texts, and the account).
     */
    @NonNull
    public ToyLoginResult convertToLoginResult() {
        ToyLoginResult loginResult = new ToyLoginResult(errorCode, errorText, errorDetail);
        if (result != null) {
            loginResult.result.guid = result.guid;
            loginResult.result.npSN = result.npSN;
            loginResult.result.npToken = result.npToken;
            loginResult.result.memberId = result.memberId;
            loginResult.result.memberType = result.memberType;
            loginResult.result.isNewUser = result.isNewUser;
            loginResult.result.loginResultType = result.loginResultType;
            loginResult.result.termsAgree = result.termsAgree;
        }
        return loginResult;
    }
}
