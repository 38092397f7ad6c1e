package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives what happens on the service menu (NPAccount.showPlate).
 */
public interface NPPlateListener {
    /**
     * A recipe the game handles itself was pressed (e.g. a meta or community recipe, or one of a type this SDK
     * does not know): the recipe's code (its type) and its data as JSON ("" when it has none).
     */
    void onClick(String code, String data);

    /**
     * The user closed the menu.
     */
    void onDismiss();

    /**
     * The menu could not be loaded; the result carries the error.
     */
    void onError(NXToyResult result);
}
