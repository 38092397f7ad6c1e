/*
 * Defines logout failure kinds, each pairing a numeric code with either a localized string
 * resource or a literal message, and resolves the display text through a caller-supplied string
 * reader.
 */
package kr.co.callalin.npaccount.auth.error;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.platform.ui.R;


public enum LogoutError {
    SIGN_OUT_USER_CANCELED(10100, R.string.npres_logout_cancel_message);

    @StringRes
    private final int messageResourceId;
    private final String message;

    public final int code;

    private LogoutError(int code, @StringRes int messageResId) {
        this.code = code;
        this.messageResourceId = messageResId;
        this.message = "";
    }

    private LogoutError(int code, @NonNull String message) {
        this.code = code;
        this.messageResourceId = -1;
        this.message = message;
    }

    @NonNull
    public String getMessage(@NonNull NXPStringResourceReader stringTable){
        // The value -1 marks the literal-message constructor, so whenever a resource id was given
        // the reader supplies the text and the stored empty literal goes unused.
        return messageResourceId == -1 ? message : stringTable.getString(messageResourceId);
    }
}
