@file:JvmName("NUIThemeUtils")

package com.callalin.platform.ui.util

import android.annotation.SuppressLint
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.appcompat.app.AppCompatDelegate
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.R

// - Theme

/**
 * Returns the data of a theme attribute.
 * @param resourceId the id of the resource you want
 * @param typedValue a new typedValue. Allow you to recycle the instance if needed
 * @param resolveRefs Flag to indicate if you want to resolve reference attributes
 * @return the data of a theme attribute
 */
fun getAttributeData(
    context: Context,
    @AttrRes resourceId: Int,
    typedValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true
): Int {
    // The boolean result is ignored. If the attribute is unresolved, data keeps its prior content,
    // which is 0 for a fresh TypedValue.
    context.theme.resolveAttribute(resourceId, typedValue, resolveRefs)
    return typedValue.data
}

/**
 * Returns the resource id of a theme attribute.
 * @param resourceId the id of the resource you want
 * @param typedValue a new typedValue. Allow you to recycle the instance if needed
 * @param resolveRefs Flag to indicate if you want to resolve reference attributes
 * @return the resource id of a theme attribute
 */
@JvmOverloads
fun getAttributeResourceId(
    context: Context,
    @AttrRes resourceId: Int,
    typedValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true
): Int {
    // As above, an unresolved attribute leaves resourceId at its prior value.
    context.theme.resolveAttribute(resourceId, typedValue, resolveRefs)
    return typedValue.resourceId
}

// - Night mode

/**
 * Get current NUIColorSystem based on theme type
 */
fun getCurrentColorSystem(context: Context): NUIColorSystem {
    val themeType = getThemeType(context)

    return when (themeType.mode) {
        ColorMode.LIGHT     -> NUIColorSystem.LIGHT
        ColorMode.DARK      -> NUIColorSystem.DARK
        // Under DayNight the color system follows the configuration's night bit. A SYSTEM style
        // therefore resolves to LIGHT or DARK here.
        ColorMode.DAY_NIGHT -> if (themeType.isSystemInDarkTheme) NUIColorSystem.DARK else NUIColorSystem.LIGHT
    }
}

/**
 * Get current NUIUserInterfaceStyle based on theme type
 */
fun getCurrentNUIUserInterfaceStyle(context: Context): NUIUserInterfaceStyle {
    val themeType = getThemeType(context)

    return when (themeType.mode) {
        ColorMode.LIGHT     -> NUIUserInterfaceStyle.LIGHT
        ColorMode.DARK      -> NUIUserInterfaceStyle.DARK
        ColorMode.DAY_NIGHT -> {
            // The stored ints match NUIUserInterfaceStyle.toInt(), which is 0, 1 and 2. Any other
            // value falls back to LIGHT.
            when (NXToyCommonPreferenceController.getInstance().userInterfaceStyle) {
                0    -> NUIUserInterfaceStyle.SYSTEM
                1    -> NUIUserInterfaceStyle.LIGHT
                2    -> NUIUserInterfaceStyle.DARK
                else -> NUIUserInterfaceStyle.LIGHT
            }
        }
    }
}

private fun String.toColorMode(): ColorMode {
    return when (this) {
        "Light"    -> ColorMode.LIGHT
        "Dark"     -> ColorMode.DARK
        "DayNight" -> ColorMode.DAY_NIGHT
        else       -> ColorMode.LIGHT
    }
}

/**
 * Get ThemeType from the theme's toyThemeType attribute
 */
private fun getThemeType(context: Context): ThemeType {
    val value = TypedValue()
    val isResolved = context.theme.resolveAttribute(R.attr.toyThemeType, value, true)

    // Reached when the current theme does not define toyThemeType. Every public night-mode
    // function here goes through this check.
    if (!isResolved) {
        throw IllegalArgumentException("The resource on this component requires your app theme to be ToyTheme (or ToyResource applied).")
    }
    // The attribute string is split on "-", so "DayNight-Theme" gives ["DayNight", "Theme"].
    // tokens[1] is read unconditionally, so the string must contain at least one "-".
    val tokens = value.string.split("-")

    // An unrecognized first token falls back to LIGHT, which makes the theme non-changeable.
    val colorMode = tokens[0].toColorMode()
    // Reads the night bit of the current configuration, not the stored preference.
    val isSystemInDarkTheme = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    val isTheme = tokens[1] == "Theme"

    return ThemeType(
        mode = colorMode,
        isSystemInDarkTheme = isSystemInDarkTheme,
        isTheme = isTheme
    )
}

fun initNUIUserInterfaceStyle(context: Context) {
    // - Check theme
    if (!isThemeChangeable(context)) {
        return
    }

    // After setCurrentNUIUserInterfaceStyle has run once, the saved preference wins over the
    // manifest meta-data on every later init.
    val uiStyle = if (NXToyCommonPreferenceController.getInstance().isUserInterfaceStyleChangedByAPI) {
        getCurrentNUIUserInterfaceStyle(context)
    } else {
        // A missing or unreadable meta-data entry gives -1, and valueOf(-1) falls back to LIGHT.
        readUIStyleMetaData(context)
            .onFailure { e ->
                ToyLog.dd("[Theme] Meta Data Read Failed: ${e.message}")
            }
            .getOrDefault(-1)
            .let { NUIUserInterfaceStyle.valueOf(it) }
    }

    setNightModeWithUIStyle(context, uiStyle)
}

/**
 * Only DayNight themes can switch. A Light or Dark theme always resolves to its fixed style, so
 * setters return without effect.
 */
private fun isThemeChangeable(context: Context): Boolean {
    val themeType = getThemeType(context)
    return themeType.mode == ColorMode.DAY_NIGHT
}

private fun readUIStyleMetaData(context: Context): Result<Int> {
    return runCatching {
        val applicationInfo =
            if (Build.VERSION.SDK_INT >= 33) {
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.ApplicationInfoFlags.of(
                        PackageManager.GET_META_DATA.toLong(),
                    ),
                )
            } else {
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA,
                )
            }

        // metaData is null when the manifest has no meta-data, and runCatching turns that into a
        // failure. A stored value of -1 is indistinguishable from a missing entry.
        applicationInfo.metaData.getInt("UserInterfaceStyle", -1)
            .takeIf { it != -1 } ?: throw Exception("MetaData is not found in AndroidManifest.xml.")
    }
}

/**
 * Also sets the API flag, so the next initNUIUserInterfaceStyle keeps this choice instead of
 * reading the manifest.
 */
fun setCurrentNUIUserInterfaceStyle(context: Context, uiStyle: NUIUserInterfaceStyle) {
    // - Check theme
    if (!isThemeChangeable(context)) {
        return
    }

    // - Dark mode setting
    setNightModeWithUIStyle(context, uiStyle)

    // - Preference (Save preference of changed value by api)
    NXToyCommonPreferenceController.getInstance().isUserInterfaceStyleChangedByAPI = true
}

@SuppressLint("SwitchIntDef")
private fun setNightModeWithUIStyle(context: Context, uiStyle: NUIUserInterfaceStyle) {
    // - Apply theme
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        val nightMode = when (uiStyle) {
            NUIUserInterfaceStyle.SYSTEM -> UiModeManager.MODE_NIGHT_AUTO
            NUIUserInterfaceStyle.LIGHT -> UiModeManager.MODE_NIGHT_NO
            NUIUserInterfaceStyle.DARK -> UiModeManager.MODE_NIGHT_YES
        }
        uiModeManager.setApplicationNightMode(nightMode)
    } else {
        val nightMode = when (uiStyle) {
            NUIUserInterfaceStyle.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            NUIUserInterfaceStyle.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            NUIUserInterfaceStyle.DARK -> AppCompatDelegate.MODE_NIGHT_YES
        }
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }

    // - Update preference
    NXToyCommonPreferenceController.getInstance().userInterfaceStyle = uiStyle.toInt()

    ToyLog.dd("[Theme] Set Night Mode With $uiStyle")
}

// - Extension - Uri

/**
 * Append query parameter to Uri to apply selected Color System.
 */
fun Uri.toColorSystemUri(colorSystem: NUIColorSystem) = when (colorSystem) {
    NUIColorSystem.LIGHT -> this
    // Only DARK adds theme=dark. LIGHT returns the receiver unchanged with no query parameter.
    NUIColorSystem.DARK -> buildUpon().appendQueryParameter("theme", "dark").build()
}

/**
 * Append query parameter to Url to apply selected Color System.
 */
fun String.toColorSystemUrl(colorSystem: NUIColorSystem) = when (colorSystem) {
    NUIColorSystem.LIGHT -> this
    // The string is parsed only for DARK. LIGHT returns the same string untouched.
    NUIColorSystem.DARK -> Uri.parse(this).toColorSystemUri(colorSystem).toString()
}

/**
 * Append query parameter to Uri to apply current Color System
 */
fun Uri.toCurrentColorSystemUri(context: Context) = toColorSystemUri(getCurrentColorSystem(context))

/**
 * Append query parameter to Url to apply current Color System
 */
fun String.toCurrentColorSystemUrl(context: Context) = toColorSystemUrl(getCurrentColorSystem(context))
