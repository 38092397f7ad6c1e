/*
 * Holds a parsed sign-in response. The base result carries the error code, text, detail and
 * request tag, while the nested ResultSet carries session, member, terms and penalty fields, with
 * the JSON key "nsrrs" mapped to the penalty info by Gson. Every constructor funnels into the
 * four-argument one, which always attaches an empty ResultSet.
 */
package kr.co.callalin.npaccount.auth.result.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXPSignInResultType;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXStringUtil;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.internal.model.NsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.model.NexonUserInfo;

public class ToyLoginResult extends NXToyResult {
    public ResultSet result;

    public static class ResultSet extends NXClassInfo {

        public String cfAltToken;

        public String memberId;

        public String prevMemberId;

        public String token;

        public int isNewUser;

        public int loginResultType;

        public String umKey;

        public int memberType;

        public String npToken;

        public String prevGuid;

        public String guid;

        public String npaCode;

        public long npSN;

        public int prevMemberType;

        public String sessionToken;

        public NexonUserInfo nkUserInfo;

        public int withdrawExpiresIn;

        public List<NXToyTerm> termsAgree;

        @Nullable
        @SerializedName("nsrrs")
        public NsrrsPenaltyInfo nsrrsPenaltyInfo;

        /**
         * Classifies the sign-in by comparing member ids: a null or empty previous id gives Login,
         * an equal id gives Linked, and any other id gives Changed. For example, previous "a" and
         * current "a" gives Linked, while previous "a" and current "b" gives Changed. memberId is
         * only dereferenced when a previous id exists.
         */
        public void setLoginResultType(@Nullable String prevMemberId, @NonNull String memberId) {
            if (NXStringUtil.isNullOrEmpty(prevMemberId)) {
                loginResultType = NXPSignInResultType.Login.value;
            } else if (memberId.equals(prevMemberId)) {
                loginResultType = NXPSignInResultType.Linked.value;
            } else {
                loginResultType = NXPSignInResultType.Changed.value;
            }
        }
    }

    public ToyLoginResult()
    {
        // Defaults to error code 0 with empty text and detail, and the later constructors add the
        // Login request tag.
        this(0, "", "");
    }

    public ToyLoginResult(int errorCode, String errorText)
    {
        this(errorCode, errorText, "");
    }

    public ToyLoginResult(int errorCode, String errorText, String errorDetail)
    {
        this(errorCode, errorText, errorDetail, NXToyRequestTag.Login.getValue());
    }

    public ToyLoginResult(int errorCode, String errorText, String errorDetail, int requestTag)
    {
        super(errorCode, errorText, errorDetail, requestTag);
        // Creating the ResultSet here means result is non-null right after construction, even for
        // error results, so fields can be assigned without a null check.
        this.result = new ResultSet();
    }

}
