package com.callalin.core.session;

/**
 * How a sign-in ended: a plain login, an account linked to the signed-in one, or a change to
 * another account.
 */
public enum NXPSignInResultType {
    Login(0),
    Linked(1),
    Changed(2);

    public final int value;

    NXPSignInResultType(int value) {
        this.value = value;
    }
}
