/*
 * Lets the user enter a migration token and restore data in two network steps. The restore button
 * calls requestDataRestore, which validates the token. A failure shows the error text in the view,
 * and a success asks for confirmation in a full-screen alert. Confirming calls dataRestoreByCode,
 * which posts the migration request, replaces the session user with a guest login built from the
 * returned token and id, and passes the result to dataRestoreCallback for a success or error
 * alert. Completed restores and cancellations reach resultListener through
 * dispatchDataRestoreCallback, tagged DataRestore, and closing or back sends RESTORE_CANCEL.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIClickListener;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyMigrationRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.backup.view.NXPDataRestoreView;
import kr.co.callalin.toy.android.ui.common.NXPFullAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NPDataRestoreDialog extends NPDialogBase
{
    public static final String TAG = "NPDataRestoreDialog";

    // bundle keys 
    public static final String KEY_TITLE = "title";
    /**
     * Assigned in createView. onBackPressed and every callback read it, so they depend on the view
     * having been created first.
     */
    private NXToyLocaleManager localeManager;
    private NPListener resultListener;
    /**
     * Last step after the migration request. On success the message is the localized success text,
     * otherwise the server's error text. If the activity is no longer running, the result is
     * dispatched at once with no alert. Otherwise dispatching and dismissing this dialog wait
     * until the alert is confirmed or cancelled, so the listener hears the result only after the
     * user has seen the message.
     */
    private NPListener dataRestoreCallback = new NPListener()
    {
        @Override
        public void onResult(NXToyResult result)
        {
            String message;

            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode())
            {
                message = localeManager.getStringEx(R.string.npres_restore_restore_success, "");
            }
            else
            {
                message = result.errorText;
            }
            
            Activity activity = getActivity();
            if(isNotRunningActivity())
            {
                ToyLog.d("activity is null or finishing");
                dispatchDataRestoreCallback(result);
                return;
            }
            
            NXPFullAlertDialog dialog = new NXPFullAlertDialog(activity);
            dialog.setTitle(getTitle());
            dialog.setMessage(message);
            dialog.setPositiveButton(localeManager.getStringEx(R.string.confirm, ""), (view) ->
            {
                dispatchDataRestoreCallback(result);
                dismiss();
            });
            dialog.setOnCancelListener((dialog1) ->
            {
                dispatchDataRestoreCallback(result);
                dismiss();
            });
            dialog.show();
        }
    };
    private String title;
    private NXPDataRestoreView dataRestoreView;

    /**
     * Shows progress until the response arrives. On success the session user is updated before the
     * listener runs, so the listener already sees the restored guest session. The result is passed
     * on whether it succeeded or not.
     */
    private void dataRestoreByCode(String mgToken, NPListener listener)
    {
        showProgressDialog();
        final NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        NXToyMigrationRequest dataRestoreRequest = new NXToyMigrationRequest(mgToken);
        NXToyRequestPostman.getInstance().postRequest(dataRestoreRequest, (result) ->
        {
            dismissProgressDialog();

            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode())
            {
                // A success response to this request is cast to the migration result to read the
                // new token and user id.
                NXToyMigrationResult migrationResult = (NXToyMigrationResult) result;
                sessionManager.onUpdateUser(new NXPUpdatedUser.Builder()
                                                    .setNpToken(migrationResult.result.npToken)
                                                    .setUserId(migrationResult.result.guid)
                                                    .setLoginType(NXToyLoginType.LoginTypeGuest.getValue())
                                                    .build());
            }

            if (listener != null)
            {
                listener.onResult(result);
            }
        });
    }
    
    /**
     * Stamps the DataRestore request tag on the result before forwarding it. Without a listener
     * the result is dropped and left unchanged.
     */
    private void dispatchDataRestoreCallback(NXToyResult result)
    {
        if(resultListener != null)
        {
            result.requestTag = NXToyRequestTag.DataRestore.getValue();
            resultListener.onResult(result);
        }
    }

    /**
     * Returns the bundle title when isNotNull accepts it. Otherwise it fetches the localized
     * restore title and caches it in the field, so later calls, including the alert titles, reuse
     * it.
     */
    private String getTitle()
    {
        if (NXStringUtil.isNotNull(title))
        {
            return title;
        }

        title = localeManager.getStringEx(R.string.npres_data_restore_title, "");
        return title;
    }

    public static NPDataRestoreDialog newInstance(Activity activity, String title)
    {
        NPDataRestoreDialog fragment = new NPDataRestoreDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_TITLE, title);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * First step, which validates the token before anything is migrated. A validation error stays
     * inside this dialog as view error text and is not dispatched to resultListener, so the user
     * can correct the token and try again.
     */
    private void requestDataRestore(String mgToken)
    {
        showProgressDialog();
        NXToyValidateMGTokenRequest validateMGTokenRequest = new NXToyValidateMGTokenRequest(mgToken);
        NXToyRequestPostman.getInstance().postRequest(validateMGTokenRequest, new NXToyRequestListener()
        {
            @Override
            public void onComplete(NXToyResult nxToyResult)
            {
                dismissProgressDialog();
                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    dataRestoreView.displayErrorText(nxToyResult.errorText);
                    return;
                }

                String message = localeManager.getStringEx(R.string.npres_restore_restore, "");
                String confirmDialogText = localeManager.getStringEx(R.string.npres_restore,"");
                String cancelDialogText = localeManager.getStringEx(R.string.npres_cancel,"");;
                
                Activity activity = getActivity();
                // If the activity is no longer running, the confirmation is skipped and nothing is
                // dispatched.
                if(isNotRunningActivity())
                {
                    ToyLog.d("activity is null or finishing");
                    return;
                }
                
                NXPFullAlertDialog dialog = new NXPFullAlertDialog(activity);
                dialog.setTitle(getTitle());
                dialog.setMessage(message);
                dialog.setPositiveButton(confirmDialogText, (view) ->
                {
                    // The positive choice starts the migration. The negative button here carries
                    // only the cancel label and no action.
                    dataRestoreByCode(mgToken, dataRestoreCallback);
                });
                dialog.setNegativeButton(cancelDialogText, null);
                dialog.show();
            }
        });
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container)
    {
        dataRestoreView = (NXPDataRestoreView) inflater.inflate(com.callalin.npaccount.R.layout.nxp_data_restore_view, container, false);

        Bundle bundle = getArguments();
        // A missing title becomes an empty string, and getTitle then decides whether to use the
        // localized default.
        title = bundle.getString(KEY_TITLE, "");
        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        dataRestoreView.setOnCloseButtonClickListener(new NUIClickListener()
        {
            @Override
            protected void onSwallowClick(View v)
            {
                onBackPressed();
            }
        });

        // The view supplies the entered token. Nothing here checks it beyond the server-side
        // validation in requestDataRestore.
        dataRestoreView.setOnRestoreButtonClickListener(new NXPDataRestoreView.RestoreButtonClickListener()
        {
            @Override
            public void onClickRestoreButton(View v, String mgToken)
            {
                requestDataRestore(mgToken);
            }
        });

        dataRestoreView.setTitle(getTitle());
        dataRestoreView.setDescriptionText(localeManager.getStringEx(R.string.npres_restore_description_code, ""));
        dataRestoreView.setRestoreButtonText(localeManager.getStringEx(R.string.npres_restore, ""));


        return dataRestoreView;
    }

    /**
     * Builds a RESTORE_CANCEL result with the localized cancel text as both message fields, tags
     * it DataRestore and dispatches it before the base back handling. The close button routes here
     * too.
     */
    @Override
    public void onBackPressed() {
        String errorMsg = localeManager.getStringEx(R.string.npres_cancel, "");
        NXToyResult result = new NXToyResult(
                NXToyErrorCode.RESTORE_CANCEL.getCode(),
                errorMsg,
                errorMsg);
        result.requestTag = NXToyRequestTag.DataRestore.getValue();
        dispatchDataRestoreCallback(result);

        super.onBackPressed();
    }

    /**
     * Must be set before the user acts, or results and cancellations are dropped.
     */
    public void setResultListener(NPListener listener)
    {
        resultListener = listener;
    }
}
