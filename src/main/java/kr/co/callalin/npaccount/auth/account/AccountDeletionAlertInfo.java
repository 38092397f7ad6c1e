package kr.co.callalin.npaccount.auth.account;

import androidx.annotation.NonNull;

/**
 * The texts of the alert that confirms an account deletion; an empty text leaves its line out.
 */
public interface AccountDeletionAlertInfo {
    @NonNull String getTitle();

    @NonNull String getDescription();

    @NonNull String getQuestionText();

    @NonNull String getHighlightedText();

    @NonNull String getUpdateIntervalText();

    @NonNull String getWarningText();

    @NonNull String getCurrentPlayingGamesText();

    @NonNull String getConfirmButtonText();

    @NonNull String getCancelButtonText();
}
