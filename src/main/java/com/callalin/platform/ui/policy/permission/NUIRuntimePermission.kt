/*
 * Wraps Android runtime permission requests for an Activity, where each request is an
 * NUIRequestPermissionInfo whose entries get their current grant state, a localized group name and
 * a description before anything is asked. The three public request methods share
 * preparePermissionsDataAndRequest. It answers the callback at once when everything is already
 * granted. Otherwise it stores the callback and info under the request code, logs the request and
 * hands off to a variant-specific action, which may show a confirmation dialog or go straight to
 * the system prompt. The host must forward onRequestPermissionsResult and onActivityResult here;
 * results are matched only against the most recent request code, copied onto the stored info and
 * reported through the stored callback. All of this state lives in the singleton object, so
 * overlapping requests share it.
 */
package com.callalin.platform.ui.policy.permission

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.util.NXDateUtil
import com.callalin.core.util.NXJsonUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Policy
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NUIRuntimePermission {

    /**
     * Group codes returned by getPermissionGroupCode and switched on to pick localized strings; a
     * permission outside every group maps to -1, and both string lookups turn that into an empty
     * string.
     */
    private const val GROUP_CALENDAR = 0
    private const val GROUP_CAMERA = 1
    private const val GROUP_CONTACTS = 2
    private const val GROUP_LOCATION = 3
    private const val GROUP_MICROPHONE = 4
    private const val GROUP_PHONE = 5
    private const val GROUP_SENSORS = 6
    private const val GROUP_SMS = 7
    private const val GROUP_STORAGE = 8
    private const val GROUP_NOTIFICATIONS = 9
    private const val GROUP_ACTIVITY_RECOGNITION = 10

    /**
     * Code of the most recent request that reached the store step, starting at 0. Both result
     * handlers drop any result whose code differs, so after requests 100 and then 101, a late
     * result for 100 is ignored.
     */
    private var permissionRequestCode: Int = 0
    /**
     * Codes of requests that went through the confirmation dialog in requestPermissionsInternal
     * and were agreed to; a code is appended just before the system prompt is asked for.
     */
    internal val internalRequestCodes = mutableListOf<Int>()
    /**
     * Callbacks keyed by request code. An entry is stored only when a request is not already fully
     * granted and a callback was given; a later request with the same code replaces it.
     */
    private val permissionResultCallbackArray = SparseArray<(Int, Array<String>, IntArray) -> Unit>()
    /**
     * Request info keyed by code, stored under the same condition as the callbacks. The result
     * handlers mutate these objects, so the stored entries carry updated grant results.
     */
    private val permissionsData = HashMap<Int, NUIRequestPermissionInfo>()

    /**
     * Filters out names the current device cannot prompt for: on Android 13 (TIRAMISU) and later
     * four legacy names are dropped, and where isHpePlatform is true every name in
     * NOT_SUPPORTED_GPG_PERMISSION_LIST is dropped. MutableList.remove drops only the first match,
     * so a name passed twice keeps one copy; the order of the rest is kept.
     */
    private fun excludeUnsupportedPermission(activity: Activity, permissions: Array<String>): Array<String> {
        val permissionList = permissions.toMutableList()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList.remove(Manifest.permission.GET_TASKS)
            permissionList.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissionList.remove(Manifest.permission.READ_EXTERNAL_STORAGE)
            permissionList.remove(Manifest.permission.PROCESS_OUTGOING_CALLS)
        }

        if (NXPGooglePlayGamesUtil.isHpePlatform(activity.applicationContext)) {
            NOT_SUPPORTED_GPG_PERMISSION_LIST.forEach {
                permissionList.remove(it)
            }
        }
        return permissionList.toTypedArray()
    }

    /**
     * Builds a result array parallel to permissions, GRANTED when the name is declared in the app
     * manifest and DENIED otherwise, so it reflects declaration and not what the user allowed.
     * Each element re-reads the package info through isPermissionFromManifest.
     */
    private fun getGrantResultsFromManifest(activity: Activity, permissions: Array<String>): IntArray {
        val array = IntArray(permissions.size)
        for (i in array.indices) {
            array[i] = if (isPermissionFromManifest(activity, permissions[i])) {
                PackageManager.PERMISSION_GRANTED
            } else {
                PackageManager.PERMISSION_DENIED
            }

        }
        return array
    }

    /**
     * Maps a permission name to one of the GROUP_ codes; for example CALL_PHONE gives GROUP_PHONE
     * (5), and any name not listed gives -1. The notifications name is matched as a literal
     * string.
     */
    private fun getPermissionGroupCode(permission: String): Int {
        return when (permission) {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
                -> GROUP_CALENDAR
            Manifest.permission.CAMERA,
                -> GROUP_CAMERA
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
                -> GROUP_CONTACTS
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
                -> GROUP_LOCATION
            Manifest.permission.RECORD_AUDIO,
                -> GROUP_MICROPHONE
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ADD_VOICEMAIL,
                -> GROUP_PHONE
            Manifest.permission.BODY_SENSORS,
                -> GROUP_SENSORS
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.SEND_SMS,
                -> GROUP_SMS
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                -> GROUP_STORAGE
            "android.permission.POST_NOTIFICATIONS",
                -> GROUP_NOTIFICATIONS

            Manifest.permission.ACTIVITY_RECOGNITION,
                -> GROUP_ACTIVITY_RECOGNITION
            else -> -1
        }
    }

    /**
     * Reads requestedPermissions from the package info of the activity's own package and logs each
     * name. A null array or a NameNotFoundException leaves the list empty, so callers then see no
     * permission as declared.
     */
    @Suppress("DEPRECATION")
    private fun getPermissionListFromManifest(activity: Activity): ArrayList<String> {
        val permissions = ArrayList<String>()
        try {
            activity.packageManager.getPackageInfo(activity.packageName,
                PackageManager.GET_PERMISSIONS or PackageManager.GET_PROVIDERS).requestedPermissions?.let {
                for (permission in it) {
                    ToyLog.d(Policy.REQUEST_PERMISSION, "PERM : $permission")
                    permissions.add(permission)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            ToyLog.d(Policy.REQUEST_PERMISSION, "failed getPermissionListFromManifest. exception:${e.message}")
            e.printStackTrace()
        }

        return permissions
    }

    /**
     * Returns the group description in the locale chosen by NUILocaleManager. Storage is the only
     * group split by name: READ_EXTERNAL_STORAGE gets the read text and WRITE_EXTERNAL_STORAGE the
     * write text. Unknown names give an empty string, which settingPermissionsData then stores as
     * the description.
     */
    private fun getRequestPermissionsGroupDescription(context: Context, permission: String): String {
        val localeContext = NUILocaleManager.localizedContext(context)
        return when (getPermissionGroupCode(permission)) {
            GROUP_CALENDAR -> {
                localeContext.getString(R.string.npres_runtime_permission_group_calendar_description)
            }
            GROUP_CAMERA -> {
                localeContext.getString(R.string.npres_runtime_permission_group_camera_description)
            }
            GROUP_CONTACTS -> {
                localeContext.getString(R.string.npres_runtime_permission_group_contacts_description)
            }
            GROUP_LOCATION -> {
                localeContext.getString(R.string.npres_runtime_permission_group_location_description)
            }
            GROUP_MICROPHONE -> {
                localeContext.getString(R.string.npres_runtime_permission_group_microphone_description)
            }
            GROUP_PHONE -> {
                localeContext.getString(R.string.npres_runtime_permission_group_phone_description)
            }
            GROUP_SENSORS -> {
                localeContext.getString(R.string.npres_runtime_permission_group_sensors_description)
            }
            GROUP_SMS -> {
                localeContext.getString(R.string.npres_runtime_permission_group_sms_description)
            }
            GROUP_STORAGE -> {
                when (permission == Manifest.permission.READ_EXTERNAL_STORAGE) {
                    true -> localeContext.getString(R.string.npres_runtime_permission_group_read_storage_description)
                    false -> localeContext.getString(R.string.npres_runtime_permission_group_write_storage_description)
                }
            }
            GROUP_NOTIFICATIONS -> {
                localeContext.getString(R.string.npres_runtime_permission_group_notifications_description)
            }
            GROUP_ACTIVITY_RECOGNITION -> {
                localeContext.getString(R.string.npres_runtime_permission_group_activity_recognition_description)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Same group lookup as the description, but for the title, with a single storage title shared
     * by both storage names; it becomes the label before the colon in each dialog line.
     */
    private fun getRequestPermissionsGroupName(context: Context, permission: String): String {
        val localeContext = NUILocaleManager.localizedContext(context)
        return when (getPermissionGroupCode(permission)) {
            GROUP_CALENDAR -> {
                localeContext.getString(R.string.npres_runtime_permission_group_calendar)
            }
            GROUP_CAMERA -> {
                localeContext.getString(R.string.npres_runtime_permission_group_camera)
            }
            GROUP_CONTACTS -> {
                localeContext.getString(R.string.npres_runtime_permission_group_contacts)
            }
            GROUP_LOCATION -> {
                localeContext.getString(R.string.npres_runtime_permission_group_location)
            }
            GROUP_MICROPHONE -> {
                localeContext.getString(R.string.npres_runtime_permission_group_microphone)
            }
            GROUP_PHONE -> {
                localeContext.getString(R.string.npres_runtime_permission_group_phone)
            }
            GROUP_SENSORS -> {
                localeContext.getString(R.string.npres_runtime_permission_group_sensors)
            }
            GROUP_SMS -> {
                localeContext.getString(R.string.npres_runtime_permission_group_sms)
            }
            GROUP_STORAGE -> {
                localeContext.getString(R.string.npres_runtime_permission_group_storage)
            }
            GROUP_NOTIFICATIONS -> {
                localeContext.getString(R.string.npres_runtime_permission_group_notifications)
            }
            GROUP_ACTIVITY_RECOGNITION -> {
                localeContext.getString(R.string.npres_runtime_permission_group_activity_recognition)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Null counts as not granted. An empty collection skips the loop and returns true, so a
     * request with no entries is reported as fully granted. Any entry whose grantResult is not
     * GRANTED, such as DENIED (-1), ends the check with false.
     */
    private fun isGrantsAllPermission(permissionList: Collection<NUIPermission>?): Boolean {
        permissionList?.let {
            if (it.isNotEmpty()) {
                for (permission in permissionList) {
                    if (permission.grantResult != PackageManager.PERMISSION_GRANTED) {
                        return false
                    }
                }
            }
        } ?: return false
        return true
    }

    /**
     * Shared first half of every request. settingPermissionsData must run before the grant check,
     * because the check reads the grantResult values that it fills in from checkSelfPermission.
     * When all are granted, the callback fires with the info's arrays and nothing is stored,
     * logged or requested. Otherwise the code becomes permissionRequestCode, the callback and info
     * are stored for the result handlers, and the request is logged.
     */
    private fun preparePermissionsDataAndRequest(
        activity: Activity,
        permissionInfo: NUIRequestPermissionInfo,
        requestCode: Int,
        permissionResultCallback: ((Int, Array<String>, IntArray) -> Unit)?,
        actionPerformed: () -> Unit,
    ) {
        val permissionList = permissionInfo.requestPermissionsHashMap.values
        settingPermissionsData(activity = activity, permissionList = permissionList)
        /* Permission All Granted */
        if (isGrantsAllPermission(permissionInfo.requestPermissionsHashMap.values)) {
            permissionResultCallback?.invoke(requestCode,
                permissionInfo.toArrayRequestPermissions(),
                permissionInfo.toArrayRequestPermissionResults())
            return
        }

        /* Permission Request */
        permissionRequestCode = requestCode

        permissionResultCallback?.let {
            permissionResultCallbackArray.put(requestCode, permissionResultCallback)
        }
        permissionsData[requestCode] = permissionInfo

        sendPermissionRequestNXLog(permissionInfo = permissionInfo)
        // On this platform the variant's action is skipped entirely: no rationale check or dialog
        // runs, and the info's permissions go straight to requestPermissions.
        if (NXPGooglePlayGamesUtil.isHpePlatform(activity.applicationContext)) {
            val permissions = permissionInfo.toArrayRequestPermissions()
            if (permissions.isNotEmpty()) {
                requestPermissions(activity = activity,
                    permissions = permissions,
                    requestCode = requestCode)
            }
        } else {
            actionPerformed.invoke()
        }
    }

    /**
     * Logs one TOY_AppLaunch event with permissiontype "1" and one entry per requested name. Every
     * entry carries the same timestamp string, taken once from NXDateUtil.changeHour in the
     * pattern shown.
     */
    private fun sendPermissionRequestNXLog(permissionInfo: NUIRequestPermissionInfo) {
        val timestamp =
            NXDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0)
        val permissionsList = permissionInfo.toArrayRequestPermissions()
        val permissionsListMap = mutableListOf<Map<String, Any>>().apply {
            for (permission in permissionsList) {
                val logMap = mapOf("name" to permission, "time" to timestamp)
                add(logMap)
            }
        }
        val mapInit = mapOf("permissiontype" to "1", "permissioninfoarray" to permissionsListMap)
        NXPNXLog.sendNXLog("TOY_AppLaunch", NXJsonUtil.toJsonString(mapInit))
    }

    /**
     * Logs the raw system result under the same event name with permissiontype "2"; each entry
     * pairs a name with its int status, for example CAMERA with 0 when granted. grantResults must
     * be at least as long as permissions, or the indexing fails.
     */
    private fun sendPermissionResultNXLog(permissions: Array<String>, grantResults: IntArray) {
        val permissionsListMap = mutableListOf<Map<String, Any>>().apply {
            for (index in permissions.indices) {
                val logMap = mapOf("name" to permissions[index], "status" to grantResults[index])
                add(logMap)
            }
        }
        val mapInit = mapOf("permissiontype" to "2", "permissioninfoarray" to permissionsListMap)
        NXPNXLog.sendNXLog("TOY_AppLaunch", NXJsonUtil.toJsonString(mapInit))
    }

    /**
     * Fills each entry in place: grantResult from checkSelfPermission, groupName from the locale
     * lookup, and description only when none was set, so a description given when the info was
     * built is kept. Because the entries are mutated rather than copied, the same objects later
     * stored in permissionsData carry these values.
     */
    private fun settingPermissionsData(activity: Activity, permissionList: Collection<NUIPermission>) {
        for (permission in permissionList) {
            val name = permission.name
            permission.apply {
                grantResult = ContextCompat.checkSelfPermission(activity, name)
                groupName = getRequestPermissionsGroupName(activity.applicationContext, name)
                if (description.isNullOrEmpty()) {
                    description =
                        getRequestPermissionsGroupDescription(activity.applicationContext, name)
                }
            }
        }
    }

    /**
     * Shows the confirmation dialog and returns at once. The dialog is built and shown in a
     * coroutine on the main dispatcher, so listener is called later, from a button or a cancel,
     * never during this call. The layout must contain all five view ids, because each lookup is
     * forced with !!.
     */
    internal fun showPermissionConfirmDialogInternal(activity: Activity,
                                                     permissionInfo: NUIRequestPermissionInfo,
                                                     listener: (result: NXToyResult) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val context = activity.applicationContext
            val dialogView = activity.layoutInflater.inflate(R.layout.nui_alert_dialog_permission_confirm, null)
            val agreeButton = dialogView.findViewById<Button>(R.id.permissionAgreeButton)!!
            val disagreeButton = dialogView.findViewById<Button>(R.id.permissionDisagreeButton)!!
            val committeeMessageTop = dialogView.findViewById<TextView>(R.id.permissionConfirmMessageTop)!!
            val committeeMessage = dialogView.findViewById<TextView>(R.id.permissionConfirmMessage)!!
            val committeeMessageBottom = dialogView.findViewById<TextView>(R.id.permissionConfirmMessageBottom)!!

            // set top
            committeeMessageTop.text = permissionInfo.title.takeIf { it?.isNotEmpty() == true }
                ?: NUILocaleManager.getString(context, R.string.npres_runtime_permission_title)

            // set body
            val permissions = permissionInfo.requestPermissionsHashMap.values
            // The body starts with the bracketed optional label, so the buffer is never empty when
            // the loop runs and each permission goes on its own new line. For camera and location
            // it reads "[label]\nCamera group: text\nLocation group: text", using groupName and
            // description as settingPermissionsData left them.
            val sb = StringBuilder().apply {
                append("[" + NUILocaleManager.getString(context, R.string.npres_runtime_permission_optional) + "]")
                for (permission in permissions) {
                    if (isNotEmpty()) {
                        append("\n")
                    }
                    append("${permission.groupName}: ${permission.description}")
                }
            }
            committeeMessage.apply {
                text = sb.toString()
                // Keeps the view's current typeface but makes it bold.
                setTypeface(typeface, Typeface.BOLD)
            }

            // set bottom
            committeeMessageBottom.text =
                NUILocaleManager.getString(context, R.string.npres_permission_confirm_optional_permission_footer)

            agreeButton.text = NUILocaleManager.getString(context, R.string.npterms_agree_btn)
            disagreeButton.text = NUILocaleManager.getString(context, R.string.npterms_disagree_btn)

            // One failure result shared by the disagree button and by cancelling, carrying
            // PERMISSION_DENIED and the localized denied message.
            val errorResult = NXToyResult(
                NXToyErrorCode.PERMISSION_DENIED.code,
                NUILocaleManager.getString(context, R.string.npres_runtime_permission_denied_msg),
                NUILocaleManager.getString(context, R.string.npres_runtime_permission_denied_msg),
            )

            // Touching outside does not close the dialog, but the back key can still cancel it,
            // and that cancel reaches the cancel listener below.
            val permissionConfirmDialog = AlertDialog.Builder(activity)
                .setView(dialogView)
                .create()
                .apply {
                    setCanceledOnTouchOutside(false)
                }

            // Agree reports a default NXToyResult; requestPermissionsInternal treats any result
            // whose errorCode is not SUCCESS as a refusal.
            agreeButton.setOnClickListener(object : NUIClickListener() {
                override fun onSwallowClick(v: View) {
                    listener.invoke(NXToyResult())
                    permissionConfirmDialog.dismiss()
                }
            })

            // dismiss, unlike cancel, does not fire the OnCancelListener, so a button press does
            // not also report the cancel result.
            disagreeButton.setOnClickListener(object : NUIClickListener() {
                override fun onSwallowClick(v: View) {
                    listener.invoke(errorResult)
                    permissionConfirmDialog.dismiss()
                }
            })

            permissionConfirmDialog.setOnCancelListener {
                listener.invoke(errorResult)
            }
            permissionConfirmDialog.show()
        }
    }

    /**
     * True only when the permission is granted for this context at the moment of the call.
     */
    fun checkGrantedPermission(applicationContext: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(applicationContext, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks declaration in the manifest, not grant state, and re-queries the package manager on
     * every call.
     */
    fun isPermissionFromManifest(activity: Activity, permission: String): Boolean {
        return getPermissionListFromManifest(activity).contains(permission)
    }

    /**
     * Re-reads each stored entry's state with checkSelfPermission instead of relying on a result
     * array, then reports through the stored callback. Unlike onRequestPermissionsResult it sends
     * no result log, and when no info is stored the callback is not called at all.
     */
    fun onActivityResult(activity: Activity, requestCode: Int) {
        if (requestCode != permissionRequestCode) {
            return
        }
        val permissionResultCallback = permissionResultCallbackArray[requestCode]
        val permissionInfo = permissionsData[requestCode]
        if (permissionInfo != null) {
            permissionInfo.requestPermissionsHashMap.values.forEach { requestPermission ->
                requestPermission.grantResult =
                    ContextCompat.checkSelfPermission(activity.applicationContext, requestPermission.name)
            }
            permissionResultCallback?.invoke(requestCode,
                permissionInfo.toArrayRequestPermissions(),
                permissionInfo.toArrayRequestPermissionResults()
            )
        }
    }

    /**
     * Ignores codes other than the latest request. With no stored info, the raw arrays are passed
     * through after an error log. Otherwise each returned result is copied onto the entry with the
     * same name, and names not in the map are ignored. Entries the system was not asked about,
     * such as those removed by excludeUnsupportedPermission, keep the state settingPermissionsData
     * read. The callback then gets the info's arrays rather than the system's.
     */
    fun onRequestPermissionsResult(activity: Activity,
                                   requestCode: Int,
                                   permissions: Array<String>,
                                   grantResults: IntArray) {
        if (requestCode != permissionRequestCode) {
            return
        }
        val permissionResultCallback = permissionResultCallbackArray[requestCode]
        val permissionInfo = permissionsData[requestCode]
        if (permissionInfo == null) {
            ToyLog.e(Policy.REQUEST_PERMISSION, "$requestCode Permission permissionInfo Empty")
            permissionResultCallback?.invoke(requestCode, permissions, grantResults)
            return
        }
        val requestPermissionHashMap = permissionInfo.requestPermissionsHashMap
        for (index in grantResults.indices) {
            val permission = requestPermissionHashMap[permissions[index]]
            permission?.let {
                it.grantResult = grantResults[index]
            }
        }
        sendPermissionResultNXLog(permissions = permissions, grantResults = grantResults)

        permissionResultCallback?.invoke(
            requestCode,
            permissionInfo.toArrayRequestPermissions(),
            permissionInfo.toArrayRequestPermissionResults()
        )
    }

    /**
     * Plain request with no rationale check and no dialog: the info's whole permission array is
     * handed to requestPermissions.
     */
    fun requestPermissions(
        activity: Activity,
        permissionInfo: NUIRequestPermissionInfo,
        requestCode: Int,
        permissionResultCallback: ((Int, Array<String>, IntArray) -> Unit)?,
    ) {
        preparePermissionsDataAndRequest(
            activity = activity, permissionInfo = permissionInfo, requestCode = requestCode,
            permissionResultCallback = permissionResultCallback,
            actionPerformed = {
                val permissions = permissionInfo.toArrayRequestPermissions()
                if (permissions.isNotEmpty()) {
                    requestPermissions(activity = activity, permissions = permissions, requestCode = requestCode)
                } else {
                    permissionResultCallback?.invoke(requestCode, arrayOf(), intArrayOf())
                }
            }
        )
    }

    /**
     * Asks through the app's own confirmation dialog first. When
     * shouldShowRequestPermissionRationale is false, the callback gets the current results without
     * any prompt. A refusal in the dialog also reports the current results. Agreement records the
     * code in internalRequestCodes and then asks the system.
     */
    fun requestPermissionsInternal(activity: Activity,
                                   permissionInfo: NUIRequestPermissionInfo,
                                   requestCode: Int,
                                   permissionResultCallback: ((Int, Array<String>, IntArray) -> Unit)?, ) {
        preparePermissionsDataAndRequest(
            activity = activity, permissionInfo = permissionInfo, requestCode = requestCode,
            permissionResultCallback = permissionResultCallback,
            actionPerformed = {
                val permissions = permissionInfo.toArrayRequestPermissions()
                if (shouldShowRequestPermissionRationale(activity, permissions).not()) {
                    permissionResultCallback?.invoke(
                        requestCode,
                        permissions,
                        permissionInfo.toArrayRequestPermissionResults()
                    )
                    // Leaves only the action lambda; the label refers to the lambda passed to
                    // preparePermissionsDataAndRequest, not the enclosing function.
                    return@preparePermissionsDataAndRequest
                }
                showPermissionConfirmDialogInternal(activity, permissionInfo) { result ->
                    if (result.errorCode != NXToyErrorCode.SUCCESS.value) {
                        permissionResultCallback?.invoke(
                            requestCode,
                            permissions,
                            permissionInfo.toArrayRequestPermissionResults()
                        )
                        return@showPermissionConfirmDialogInternal
                    }
                    internalRequestCodes.add(requestCode)
                    requestPermissions(activity, permissions, requestCode)
                }
            }
        )
    }

    /**
     * Same rationale gate as requestPermissionsInternal but without the dialog. The info is built
     * from bare names, so descriptions come from the group lookup.
     */
    fun requestPermissionsWithoutExplanation(activity: Activity,
                                             permissions: Array<String>,
                                             requestCode: Int,
                                             permissionResultCallback: ((Int, Array<String>, IntArray) -> Unit)?, ) {
        val permissionInfo = NUIRequestPermissionInfo().apply {
            for (permission in permissions) {
                addPermission(permission = permission)
            }
        }
        preparePermissionsDataAndRequest(activity = activity, permissionInfo = permissionInfo,
            requestCode = requestCode, permissionResultCallback = permissionResultCallback,
            actionPerformed = {
                val permissions = permissionInfo.toArrayRequestPermissions()
                if (permissions.isNotEmpty()) {
                    if (shouldShowRequestPermissionRationale(activity, permissions).not()) {
                        permissionResultCallback?.invoke(requestCode,
                            permissions,
                            permissionInfo.toArrayRequestPermissionResults())
                        return@preparePermissionsDataAndRequest
                    }
                    requestPermissions(activity = activity, permissions = permissions, requestCode = requestCode)
                } else {
                    permissionResultCallback?.invoke(requestCode, arrayOf(), intArrayOf())
                }
            }
        )
    }

    /**
     * True when at least one name is not granted and either has never been asked before, per the
     * preference flag, or the system says a rationale should be shown. False for an empty array,
     * or when every ungranted name has been asked and the system returns false; callers then
     * report the current results without prompting.
     */
    fun shouldShowRequestPermissionRationale(activity: Activity, permissions: Array<String>): Boolean {
        val preferenceController = NXToyCommonPreferenceController.getInstance()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(activity.applicationContext, permission) !=
                PackageManager.PERMISSION_GRANTED &&
                (preferenceController.isFirstTimeAskingPermission(permission) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))) {
                return true
            }
        }
        return false
    }

    /**
     * Builds an info from bare names and fills it so each dialog line has a group name and
     * description. Nothing is stored or requested, and only the listener hears the outcome.
     */
    fun showPermissionConfirmDialog(activity: Activity,
                                    permissions: Array<String>,
                                    listener: (result: NXToyResult) -> Unit) {
        val permissionInfo = NUIRequestPermissionInfo().apply {
            for (permission in permissions) {
                addPermission(permission)
            }
        }
        settingPermissionsData(activity, permissionInfo.requestPermissionsHashMap.values)
        showPermissionConfirmDialogInternal(activity, permissionInfo, listener)
    }

    /**
     * Array form of the all-granted test, with the same edge cases: null gives false and an empty
     * array gives true.
     */
    fun isGrantsAllPermission(grantResults: IntArray?): Boolean {
        grantResults ?: return false
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Final step before the system prompt, and saveRequestedPermissions receives the unfiltered
     * array. If filtering leaves nothing, no prompt is shown and the callback stored under this
     * code is answered at once with the stored info's arrays, or with empty arrays when no info is
     * stored. If no callback is stored under the code, nobody is told.
     */
    internal fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        val excludePermissions = excludeUnsupportedPermission(activity, permissions)
        if (excludePermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, excludePermissions, requestCode)
            NXToyCommonPreferenceController.getInstance().saveRequestedPermissions(permissions)
        } else {
            val permissionResultCallback = permissionResultCallbackArray[requestCode]
            val permissionInfo = permissionsData[requestCode]
            permissionResultCallback?.invoke(requestCode,
                permissionInfo?.toArrayRequestPermissions() ?: arrayOf(),
                permissionInfo?.toArrayRequestPermissionResults() ?: intArrayOf()
            )
        }
    }

    /**
     * Names removed by excludeUnsupportedPermission when isHpePlatform is true, so they never
     * reach the system prompt on that platform. Two entries are plain strings rather than Manifest
     * constants.
     */
    private val NOT_SUPPORTED_GPG_PERMISSION_LIST = arrayOf(
        Manifest.permission.FOREGROUND_SERVICE,
        Manifest.permission.INSTALL_PACKAGES,
        Manifest.permission.READ_PHONE_STATE,
        "android.permission.USE_CREDENTIALS",
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.WRITE_SETTINGS,
        Manifest.permission.REQUEST_INSTALL_PACKAGES,
        Manifest.permission.SYSTEM_ALERT_WINDOW,
        Manifest.permission.READ_CONTACTS,
        "com.google.android.gms.permission.ACTIVITY_RECOGNITION",
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,

        Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.CALL_PRIVILEGED,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.WRITE_CALL_LOG,
        Manifest.permission.MODIFY_PHONE_STATE,
        Manifest.permission.PROCESS_OUTGOING_CALLS,
        Manifest.permission.READ_SMS,
        Manifest.permission.RECEIVE_SMS,
        Manifest.permission.RECEIVE_MMS,
        Manifest.permission.RECEIVE_WAP_PUSH,
        Manifest.permission.SEND_SMS,
        Manifest.permission.WRITE_APN_SETTINGS,
    )
}
