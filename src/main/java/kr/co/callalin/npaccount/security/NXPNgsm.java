/*
 * Adapts the Ngsm library to the security interface this class implements. The constructor checks
 * that the Ngsm class can be loaded, so construction fails when the library is absent. initialize,
 * onPause, onResume and run forward to the Ngsm singleton, and the init and run results reach the
 * PolicyValidationCallback as a success flag, response and message. getNgsToken reads the current
 * session, calls GetNgsmToken through reflection, turns three sentinel responses into error codes
 * with localized details, and hands any other response to the listener as the token.
 */
package kr.co.callalin.npaccount.security;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.ngsm.Ngsm;
import com.callalin.platform.ui.R;

import java.lang.reflect.Method;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NPNgsListener;
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener;
import kr.co.callalin.npaccount.security.ngsm.result.NXPGetNgsmTokenResult;

import callback.PolicyValidationCallback;

/**
 * @hide
 */
@ExcludeFromDocs
public
class NXPNgsm implements NPNexonGameSecurity {

    /**
     * Sentinel strings that GetNgsmToken can return instead of a token; getNgsToken compares each
     * response against them before accepting it as a token.
     */
    private final String ERROR_NGSM_TOKEN_INVALID_USER      = "E5000";
    private final String ERROR_NGSM_TOKEN_NOT_EXIST         = "E5001";
    private final String ERROR_NGSM_TOKEN_VERIFY_NOT_COMPLETED = "E5002";

    /**
     * Passing false to Class.forName only checks that the class can be loaded and does not run its
     * static initializers. A missing class escapes as an undeclared ClassNotFoundException and
     * aborts construction.
     */
    public NXPNgsm()
    {
        try
        {
            Class.forName("com.callalin.ngsm.Ngsm", false, this.getClass().getClassLoader());
        }
        catch (ClassNotFoundException classNotFoundException)
        {
            // the checked exception is rethrown unchanged without being declared
            throw NXPNgsm.<RuntimeException>sneakyThrow(classNotFoundException);
        }
    }

    @Override
    public void setNgsDetect(@NonNull NPNgsListener pListener)
    {
    }

    @Override
    public void getNgsToken(@NonNull Context context, @NonNull NXPGetNgsmTokenListener listener)
    {
        NXToyLocaleManager nxToyLocaleManager = NXToyLocaleManager.getInstance(context);
        NXPGetNgsmTokenResult result = new NXPGetNgsmTokenResult();

        // Any exception here ends up as NGSM_FEATURE_NOT_SUPPORTED. That includes a null session,
        // a missing GetNgsmToken method, and InvocationTargetException from the call itself.
        try {
            NXToySession session = NXToySessionManager.getInstance().getSession();

            // A session that is not logged in reports an auth error and returns before the library
            // is touched, so no token lookup happens without a user.
            if (session.getType() == NXToyLoginType.LoginTypeNotLogined.getValue())
            {
                result.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                result.errorDetail = nxToyLocaleManager.getString(R.string.npres_get_userinfo_fail);
                listener.onResult(result);
                return;
            }

            // reading a static field of Ngsm initializes the class before the reflective lookup
            int ignored = Ngsm.a;
            // The method is looked up by name with exactly two String parameters. If it is
            // missing, NoSuchMethodException is thrown and the catch below reports the feature as
            // unsupported.
            Method getNgsmTokenMethod = Ngsm.class.getMethod("GetNgsmToken", String.class, String.class);

            String npaCode = session.getNpaCode();
            String userId = session.getUserId();

            // Ngsm 객체의 GetNgsmToken 메서드 호출
            String response = (String) getNgsmTokenMethod.invoke(Ngsm.getInst(), npaCode, NXStringUtil.getOrEmpty(userId));

            // equals is called on the constant, so a null response does not throw here; it falls
            // through to the final branch.
            if (ERROR_NGSM_TOKEN_INVALID_USER.equals(response)) {
                result.errorCode = NXToyErrorCode.NGSM_INVALID_USER.getCode();
                result.errorDetail = nxToyLocaleManager.getString(R.string.ngsm_invalid_user);
            } else if (ERROR_NGSM_TOKEN_NOT_EXIST.equals(response)) {
                result.errorCode = NXToyErrorCode.NGSM_TOKEN_NOT_EXIST.getCode();
                result.errorDetail = nxToyLocaleManager.getString(R.string.ngsm_token_not_exist);
            } else if (ERROR_NGSM_TOKEN_VERIFY_NOT_COMPLETED.equals(response)) {
                result.errorCode = NXToyErrorCode.NGSM_TOKEN_VERIFY_NOT_COMPLETED.getCode();
                result.errorDetail = nxToyLocaleManager.getString(R.string.ngsm_token_verify_not_completed);
            } else {
                // Every other response, null included, is stored as the token and no error code is
                // set. Only the exact strings E5000, E5001 and E5002 count as errors.
                result.result.ngsmToken = response;
            }
        } catch (Exception e) {
            ToyLog.dd("getNgsmToken exception : " + e.toString());
            result.errorCode = NXToyErrorCode.NGSM_FEATURE_NOT_SUPPORTED.getCode();
            result.errorDetail = nxToyLocaleManager.getString(R.string.ngsm_feature_not_supported);
        }
        // The listener receives the result from this line whether the lookup succeeded or was
        // caught as an exception.
        listener.onResult(result);
    }

    @Override
    public void initialize(@NonNull Activity pActivity,
                           int pClientIdx ,
                           @NonNull PolicyValidationCallback pCallback)
    {
        // The native version is logged under the UseNGSM integration-test code before ngsmInit is
        // called.
        String logMessage = "initialize ngsm. native version:" + Ngsm.getInst().getNativeVersion();
        ToyLog.it(NXToyIntegrationTestCode.UseNGSM,logMessage);

        Ngsm.getInst().ngsmInit(pActivity,
                                pClientIdx,
                result -> {
                // The lambda passes isSuccess, the response and the message to pCallback in that
                // order, which is the same order run uses.
                ToyLog.d("ngsmInit completed. response:" + result.getResponse() + ", message:" + result.getMessage());
                pCallback.invoke(result.isSuccess(), result.getResponse(), result.getMessage());
            });
    }

    /**
     * Both pause and resume delegate to the singleton with no state kept in this class.
     */
    @Override
    public void onPause()
    {
        Ngsm.getInst().ngsmPause();
    }

    @Override
    public void onResume()
    {
        Ngsm.getInst().ngsmResume();
    }

    @Override
    public void run(@NonNull String contentID,
                    @NonNull String nickName,
                    @NonNull PolicyValidationCallback pCallback)
    {
        // contentID and nickName are passed to ngsmRun as given, and the result is relayed to
        // pCallback exactly as in initialize.
        Ngsm.getInst().ngsmRun(contentID,
                nickName,
                result -> {
                    ToyLog.d("ngsmRun completed. response:" + result.getResponse() + ", message:" + result.getMessage());
                    pCallback.invoke(result.isSuccess(), result.getResponse(), result.getMessage());
                });
    }

    /**
     * At the call site T is inferred as RuntimeException, so the compiler asks for no throws
     * clause. The cast is erased at runtime and cannot fail. The method never returns, and its
     * return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
