package kr.co.callalin.npaccount.auth.request.model;

import androidx.annotation.Nullable;

/**
 * Fields a sign-in (or sign-up) sends besides the credential: the account's e-mail address.
 */
public class NXToySignInRequestOptionalBody {
    @Nullable
    private final String email;

    public NXToySignInRequestOptionalBody(@Nullable String email) {
        this.email = email;
    }

    @Nullable
    public String getEmail() {
        return email;
    }
}
