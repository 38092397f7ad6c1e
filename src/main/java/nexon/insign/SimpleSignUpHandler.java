package nexon.insign;

import kr.co.callalin.npaccount.insign.NXPInSign;

/**
 * Abstract and holding only a static method, so callers use it without an instance.
 */
public abstract class SimpleSignUpHandler {
    // Intentionally does nothing; the callback is never invoked.
    public static void handleSimpleSignUp(NXPInSign.SimpleSignUpCallback callback) {

    }
}
