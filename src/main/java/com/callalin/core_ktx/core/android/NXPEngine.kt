/*
 * Detects at run time whether Unity or Unreal activity classes are present, and whether a given
 * activity belongs to one of those engines. Each engine class is looked up by name once, lazily,
 * on first use. When an activity does not extend the Unity activity, the Unity check scans its
 * class hierarchy for a UnityPlayer field and caches the answer per activity class name.
 */
package com.callalin.core_ktx.core.android

import android.app.Activity
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory

object NXPEngine {
    private const val UNITY_MAIN_ACTIVITY_CLASS_NAME = "com.unity3d.player.UnityPlayerActivity"
    private const val UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer"

    private const val UE4_GAME_ACTIVITY_CLASS_NAME = "com.epicgames.ue4.GameActivity"
    private const val UE_GAME_ACTIVITY_CLASS_NAME = "com.epicgames.unreal.GameActivity"

    val unityClass by lazy { loadClassOrNull(UNITY_MAIN_ACTIVITY_CLASS_NAME) }
    val unityPlayerClass by lazy { loadClassOrNull(UNITY_PLAYER_CLASS_NAME) }

    val unrealClass by lazy {
        // The newer Unreal package name is tried first; the UE4 name is tried only when the newer
        // one is absent.
        loadClassOrNull(UE_GAME_ACTIVITY_CLASS_NAME) ?: loadClassOrNull(
            UE4_GAME_ACTIVITY_CLASS_NAME
        )
    }

    /**
     * Keyed by activity class name, so the reflective hierarchy scan runs at most once per class.
     */
    private val unityActivityCheckedMap = mutableMapOf<String, Boolean>()

    private fun loadClassOrNull(className: String): Class<*>? {
        return runCatching {
            // Passing false loads the class without running its static initializers. Any failure,
            // such as a class that is not present, gives null.
            Class.forName(className, false, NXPEngine::class.java.classLoader)
        }.getOrNull()
    }

    fun isUnityActivity(activity: Activity): Boolean {
        if (unityClass?.isAssignableFrom(activity.javaClass) == true) {
            return true
        }

        // An activity that does not extend UnityPlayerActivity still counts when it or one of its
        // superclasses declares a UnityPlayer field.
        if (unityClass != null) {
            return unityActivityCheckedMap.getOrPut(activity.javaClass.name) {
                activity.javaClass.hasMember(UNITY_PLAYER_CLASS_NAME)
            }
        }

        return false
    }

    fun isUnrealActivity(activity: Activity): Boolean {
        return (unrealClass?.isAssignableFrom(activity.javaClass) == true)
    }

    /**
     * Whether the game runs in Unity or Unreal: their activity classes are on the class path.
     */
    fun isEngine(): Boolean = (unrealClass != null) or (unityClass != null)

    private fun Class<out Activity>?.hasMember(memberTypeName : String): Boolean {
        if (this == null) {
            return false
        }
        // The walk stops at android.app.Activity, which is reached only when no class below it
        // declared the field.
        if (Activity::class.java.name == name) {
            return false
        }
        return runCatching {
            declaredFields.forEach { field ->
                if (memberTypeName == field.type.name) {
                    return true
                }
            }

            // Recurses up the hierarchy. Any reflection error is logged and treated as no match.
            val superClass = this.superclass as Class<out Activity>
            return superClass.hasMember(memberTypeName)
        }.onFailure {
            ToyLog.e(category = DefaultCategory.COMMON, message = "isUnityClass exception: $it")
        }.getOrDefault(false)
    }
}
