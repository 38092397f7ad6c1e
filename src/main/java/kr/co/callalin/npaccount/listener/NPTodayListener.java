package kr.co.callalin.npaccount.listener;

/**
 * Listener of the today page: onClick with the meta of the item the user picked, onClose when the
 * page closes.
 */
public interface NPTodayListener extends NPCloseListener {
    void onClick(String meta);
}
