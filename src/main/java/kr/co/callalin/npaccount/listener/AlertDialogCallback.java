package kr.co.callalin.npaccount.listener;

/**
 * Told which button of a two-button alert was pressed.
 */
public interface AlertDialogCallback {
    void onClickPositiveButton();

    void onClickNegativeButton();
}
