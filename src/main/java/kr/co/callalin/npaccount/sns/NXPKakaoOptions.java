package kr.co.callalin.npaccount.sns;

/**
 * Options of the Kakao connect and disconnect confirm popups. Stored as JSON by
 * NXPKakaoSocialManager.setOptions. Both popups are shown with the localized texts by default.
 */
public class NXPKakaoOptions {
    private PopupOptions connectPopupOptions    = new PopupOptions();
    private PopupOptions disconnectPopupOptions = new PopupOptions();

    public PopupOptions getConnectPopupOptions() {
        return connectPopupOptions;
    }

    public PopupOptions getDisconnectPopupOptions() {
        return disconnectPopupOptions;
    }

    /**
     * A null or blank title or message falls back to the localized default text.
     */
    public static class PopupOptions {
        private boolean enabled = true;
        private String  title;
        private String  message;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
