package callback;

/**
 * Result of a game security step (initialize or run): whether it succeeded, the module's response
 * code and its message.
 */
public interface PolicyValidationCallback {
    void invoke(boolean isSuccess, String response, String message);
}
