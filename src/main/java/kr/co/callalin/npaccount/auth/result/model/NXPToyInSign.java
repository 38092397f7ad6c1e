package kr.co.callalin.npaccount.auth.result.model;

/**
 * Sign-in page settings from the enterToy response.
 */
public class NXPToyInSign {
    public int useSimpleSignup;
}
