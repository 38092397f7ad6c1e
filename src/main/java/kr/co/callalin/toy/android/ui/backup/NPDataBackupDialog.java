/*
 * Shows a read-only backup screen with a title and either a migration token with its expiration
 * time or an error description. The factory methods pack the inputs into the fragment arguments.
 * createView reads them back into fields, formats the token and the expiration line, and fills the
 * view, using localized texts where an input is missing. Closing through the close button or back
 * runs onBackPressed, which hands the result given to setResultInfo to its listener, if both were
 * set, before the base class handles back.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.backup.view.NXPDataBackupView;
import kr.co.callalin.toy.listener.NPListener;

public class NPDataBackupDialog extends NPDialogBase
{
    public static final String TAG = "NPDataBackupDialog";

    // bundle keys 
    public static final String KEY_TITLE = "title";
    public static final String KEY_MIGRATION_TOKEN = "mgToken";
    public static final String KEY_EXPIRATION_DATE = "expirationDate";
    public static final String KEY_ERROR_DESCRIPTOIN = "errorDescription";

    /**
     * Set only by setResultInfo. Both this and _Result must be non-null for onBackPressed to
     * report anything.
     */
    private NPListener _ResultListener;
    private String _Title;
    private String _MgToken;
    private long _ExpirationDate;
    private String _ErrorDescription;
    private NXToyResult _Result;

    /**
     * Splits tokens longer than 12 characters into groups of four. Each insert index counts the
     * spaces already added, so the 13-character ABCDEFGHIJKLM becomes "ABCD EFGH IJKL M". Tokens
     * of 12 or fewer characters come back unchanged, and null stays null, which createView treats
     * as a reason to hide the token text.
     */
    private String getFormattedMGToken()
    {
        if (_MgToken == null)
        {
            return null;
        }

        StringBuilder mgToken = new StringBuilder();
        mgToken.append(_MgToken);
        if (mgToken.length() > 12)
        {
            mgToken.insert(4, " ");
            mgToken.insert(9, " ");
            mgToken.insert(14, " ");
        }

        return mgToken.toString();
    }

    /**
     * Builds the expiration line from the localized label passed in as title. A missing or
     * non-positive time, an empty label or an empty formatted date all yield null, and the caller
     * then leaves the date text as it is.
     */
    private String getFormattedExpirationDate(String title)
    {
        if (_ExpirationDate <= 0 || NXStringUtil.isNullOrEmpty(title))
        {
            return null;
        }
        // Formatted in UTC, which matches the fixed " (UTC+0)" suffix appended below.
        String date = NXDateUtil.formattedMillisTime(_ExpirationDate, "yyyy.MM.dd HH:mm", "UTC");

        if (NXStringUtil.isNullOrEmpty(date))
        {
            return null;
        }

        return title + ". " + date + " (UTC+0)";
    }

    /**
     * The token is stored only when non-null, so createView's getString default of null applies
     * and the token text is hidden.
     */
    public static NPDataBackupDialog newInstance(Activity activity, String title, String mgToken, long expirationDate)
    {
        NPDataBackupDialog fragment = new NPDataBackupDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_TITLE, title);
        args.putLong(KEY_EXPIRATION_DATE, expirationDate);
        if (mgToken != null)
        {
            args.putString(KEY_MIGRATION_TOKEN, mgToken);
        }

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * No expiration date is stored here, so createView reads 0 and skips the expiration line. The
     * description replaces the default localized description text.
     */
    public static NPDataBackupDialog newInstanceForDescription(Activity activity, String title, String errorDescription)
    {
        NPDataBackupDialog fragment = new NPDataBackupDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_TITLE, title);
        if (errorDescription != null)
        {
            args.putString(KEY_ERROR_DESCRIPTOIN, errorDescription);
        }

        fragment.setArguments(args);

        return fragment;
    }
    
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container)
    {
        NXPDataBackupView dataBackupView = (NXPDataBackupView) inflater.inflate(R.layout.nxp_data_backup_view, container, false);
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        // Arguments are expected to be present because both factories always set them.
        Bundle bundle = getArguments();
        _Title = bundle.getString(KEY_TITLE);
        _MgToken = bundle.getString(KEY_MIGRATION_TOKEN, null);
        _ExpirationDate = bundle.getLong(KEY_EXPIRATION_DATE, 0l);
        _ErrorDescription = bundle.getString(KEY_ERROR_DESCRIPTOIN, null);

        dataBackupView.setOnCloseButtonClickListener(new NUIClickListener()
        {
            @Override
            protected void onSwallowClick(View v)
            {
                onBackPressed();
            }
        });

        String title = _Title;
        // Uses the localized backup title when isNotNull rejects the supplied title.
        title = NXStringUtil.isNotNull(title) ? title : localeManager.getString(com.callalin.platform.ui.R.string.npres_data_backup_title);
        dataBackupView.setTitleTextView(title);
        String mgToken = getFormattedMGToken();
        if (NXStringUtil.isNull(mgToken))
        {
            dataBackupView.setMgTokenTextVisibility(View.GONE);
        }
        else
        {
            dataBackupView.setMgTokenText(mgToken);
        }
        
        if (NXStringUtil.isNotNull(_ErrorDescription))
        {
            dataBackupView.setDescriptionCodeText(_ErrorDescription);
        }
        else
        {
            String descriptionCode = localeManager.getString(com.callalin.platform.ui.R.string.npres_backup_description_code);
            dataBackupView.setDescriptionCodeText(descriptionCode);
        }

        // getFormattedExpirationDate turns the localized label into "label. formatted-date
        // (UTC+0)" or null.
        String expirationDate = localeManager.getString(com.callalin.platform.ui.R.string.npres_backup_expiration_date_text);
        expirationDate = getFormattedExpirationDate(expirationDate);
        if (!NXStringUtil.isNullOrEmpty(expirationDate))
        {
            dataBackupView.setExpirationDateText(expirationDate);
        }

        return dataBackupView;
    }

    @Override
    public void onBackPressed() {
        // Reports the stored result only when a listener and a result were both supplied. The base
        // back handling runs in every case.
        if(_ResultListener != null && _Result != null)
        {
            _ResultListener.onResult(_Result);
        }

        super.onBackPressed();
    }

    /**
     * Must be called before the dialog is closed, or the close or back action forwards nothing.
     */
    public void setResultInfo(NPListener listener, NXToyResult result)
    {
        _ResultListener = listener;
        _Result = result;
    }
}
