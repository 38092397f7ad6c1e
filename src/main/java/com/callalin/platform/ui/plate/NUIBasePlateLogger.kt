/*
 * Builds analytics log entries for a plate screen and hands them to a subclass as JSON strings.
 * init must run first, since it fills the shared base map that onDisplay, onDismiss and
 * onRecipeClick each copy. Each event adds an action value to its copy, and a click also adds the
 * recipe fields. When serialisation yields null, the event is dropped without sending.
 */
package com.callalin.platform.ui.plate

import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.plate.model.NUIPlate
import com.callalin.platform.ui.plate.model.NUIRecipe

abstract class NUIBasePlateLogger {
    /**
     * Set only by init, and reading it before then throws UninitializedPropertyAccessException.
     * Events copy it, so its entries never change between calls.
     */
    private lateinit var baseMap: Map<String, String>

    companion object {
        private const val KEY_SESSION_ID = "contentsessionid"
        private const val KEY_PLATE_GROUP = "group"
        private const val KEY_PLATE_TITLE = "title"
        private const val KEY_PLATE_ACTION = "action"
        private const val VALUE_ACTION_DISPLAY = "baseplateopened"
        private const val VALUE_ACTION_CLICK = "recipe"
        private const val VALUE_ACTION_DISMISS = "baseplateclosed"
        private const val KEY_RECIPE_CODE = "recipe"
        private const val KEY_RECIPE_TITLE = "recipename"
    }

    internal fun init(group: Int, plate: NUIPlate) {
        // The session id hashes the user id joined with the current millis, so each init call
        // yields a new id. For example, user "u1" at 1700000000000 hashes "u11700000000000", and
        // with no session only the millis are hashed.
        baseMap = mapOf(
            KEY_SESSION_ID to NXCrypto.sha512(
                (NXToySessionManager.getInstance().session?.userId.orEmpty() + System.currentTimeMillis())
                    .toByteArray()
            ),
            KEY_PLATE_GROUP to group.toString(),
            KEY_PLATE_TITLE to plate.title,
        )
    }

    internal fun onDismiss() {
        send(
            log = NXPJsonUtil.toJsonString(
                baseMap.toMutableMap().apply {
                    set(KEY_PLATE_ACTION, VALUE_ACTION_DISMISS)
                }
            ) ?: return
        )
    }

    internal fun onDisplay() {
        send(
            log = NXPJsonUtil.toJsonString(
                baseMap.toMutableMap().apply {
                    set(KEY_PLATE_ACTION, VALUE_ACTION_DISPLAY)
                }
            ) ?: return
        )
    }

    /**
     * Unlike display and dismiss, this event is public. It writes the recipe code and title
     * alongside the base entries before setting the action.
     */
    fun onRecipeClick(recipe: NUIRecipe) {
        send(
            log = NXPJsonUtil.toJsonString(
                baseMap.toMutableMap().apply {
                    set(KEY_RECIPE_CODE, recipe.code)
                    set(KEY_RECIPE_TITLE, recipe.title)
                    set(KEY_PLATE_ACTION, VALUE_ACTION_CLICK)
                }
            ) ?: return
        )
    }

    /**
     * Receives each serialised entry. Where it goes is up to the subclass.
     */
    protected abstract fun send(log: String)
}
