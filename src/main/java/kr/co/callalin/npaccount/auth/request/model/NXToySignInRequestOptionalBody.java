package kr.co.callalin.npaccount.auth.request.model;

import androidx.annotation.Nullable;

/**
 * Fields a sign-in (or sign-up) sends besides the credential: the account's e-mail address, and the
 * security token of a passed second-factor check, the web ticket of a sign-in on the web login page, and the
 * token of a passed Turnstile check.
 */
public class NXToySignInRequestOptionalBody {
    @Nullable
    private final String email;

    @Nullable
    private final String securityToken;

    public NXToySignInRequestOptionalBody(@Nullable String email) {
        this(email, null);
    }

    @Nullable
    private final String webTicket;

    public NXToySignInRequestOptionalBody(@Nullable String email, @Nullable String securityToken) {
        this(email, securityToken, null);
    }

    @Nullable
    private final String cfToken;

    public NXToySignInRequestOptionalBody(@Nullable String email, @Nullable String securityToken, @Nullable String webTicket) {
        this(email, securityToken, webTicket, null);
    }

    public NXToySignInRequestOptionalBody(@Nullable String email, @Nullable String securityToken, @Nullable String webTicket,
                                          @Nullable String cfToken) {
        this.cfToken = cfToken;
        this.email = email;
        this.securityToken = securityToken;
        this.webTicket = webTicket;
    }

    @Nullable
    public String getCfToken() {
        return cfToken;
    }

    @Nullable
    public String getWebTicket() {
        return webTicket;
    }

    @Nullable
    public String getSecurityToken() {
        return securityToken;
    }

    @Nullable
    public String getEmail() {
        return email;
    }
}
