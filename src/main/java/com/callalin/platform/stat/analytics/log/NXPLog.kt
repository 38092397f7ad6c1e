/*
 * Assembles one analytics record from a header of device, app, session and user fields and a body
 * of event data. The body is supplied first, by a constructor map or a subclass. createLog then
 * adds common body fields, and user info for untyped or TOY_ logs. If the header is empty, it
 * builds it through createLogHeader. Finally it wraps the filtered header, the type and the body
 * into log. The header and log are each built only once and are kept on later calls.
 */
package com.callalin.platform.stat.analytics.log

import android.os.SystemClock

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.platform.stat.analytics.core.NPACallbackManager
import com.callalin.platform.stat.analytics.core.NPALogInfo
import com.callalin.platform.stat.analytics.core.NPATimeManager
import com.callalin.platform.stat.analytics.core.NPAUserManager
import com.callalin.platform.stat.analytics.feature.infouser.NPAInfoUser
import com.callalin.platform.stat.analytics.feature.logfilter.NPALogFilterManager
import com.callalin.platform.stat.analytics.feature.systemsnapshot.NPASystemInfo
import com.callalin.platform.stat.analytics.util.NPAStringUtil

open class NXPLog {
    var sequenceNo: Long = 0
    var typeSequenceNo: Long = 0
    var sessionId: String? = null
    var log: MutableMap<String?, Any?> = mutableMapOf()
    var logHeader: MutableMap<String?, Any?> = mutableMapOf()
    var logBody: MutableMap<String?, Any?> = mutableMapOf()
    var toyErrorCode: NXToyErrorCode = NXToyErrorCode.UNKNOWN_ERROR
    /**
     * Both creation times are taken when the object is constructed, not when createLog runs.
     */
    var createUpTime: Long = SystemClock.elapsedRealtime()
    var createLogTime: Long = NPATimeManager.getInstance().currentTimestamp
	var isExternalLog: Boolean = false
	var logType: String? = null

    var callback: NPACallbackManager.Callback? = null

    var summaryType: Int = 0

    constructor()
    constructor(isExternalLog: Boolean, logType: String?) : this() {
        this.isExternalLog = isExternalLog
        this.logType = logType
    }

    constructor(isExternalLog: Boolean, logType: String?, summaryType: Int) : this(isExternalLog, logType) {
        this.summaryType = summaryType
    }

    /**
     * A null logBody keeps the empty default map.
     */
    constructor(isExternalLog: Boolean, logType: String?, summaryType: Int, logBody: MutableMap<String?, Any?>?) :
        this(isExternalLog, logType, summaryType) {
        if (logBody != null) {
            this.logBody = logBody
        }
    }

    private fun fillCommonBodyInfo() {
        val commonBodyInfo = NPALogInfo.getInstance().getCommonBodyInfo()
        if (commonBodyInfo.isNullOrEmpty()) {
            return
        }
        logBody.putAll(commonBodyInfo)
    }

    // User info is only attached to logs without a type or with a "TOY_" type
    private fun fillInfoUserAtToyLog() {
        if (logType == null || logType!!.startsWith("TOY_")) {
            val infoUser = NPAInfoUser.getInstance().makeUpInfoUser()
            if (infoUser == null || infoUser.isEmpty()) {
                return
            }
            logBody["info_user"] = infoUser
        }
    }

    private fun fillLogBody() {
        this.fillCommonBodyInfo()
        this.fillInfoUserAtToyLog()
    }

    fun createLog(): Boolean {
        // An empty body yields false before anything is added, so body fields must be set before
        // this call, for example by createLogBody.
        if (logBody.isEmpty()) {
            return false
        }

        // Runs on every successful call, and putAll overwrites same-named keys with the current
        // common info.
        this.fillLogBody()

        if (logHeader.isEmpty()) {
            createLogHeader()
        }

        // Built only while log is empty; it holds the logBody map itself, so later body changes
        // show through, but the type and header entries are not rebuilt.
        if (log.isEmpty()) {
            log = NPALogFilterManager.filterCommonLogHeader(logHeader)
            log["type"] = logType
            // If logType is null, both the type value and the body's key are null.
            log[logType] = logBody
        }

        return true
    }

    fun createLogHeader() {
        val logInfo = NPALogInfo.getInstance()
        sequenceNo = logInfo.getSequenceNo()
        typeSequenceNo = logInfo.getTypeSequenceNo(logType)
        // For example, a current log key of 5 gives the session id N10005.
        sessionId = NPAStringUtil.formatWithUSLocale("N%d", logInfo.getCurrentLogKey() + 10000L)
        val baseInfo: MutableMap<String?, Any?> = mutableMapOf(
            "sequenceno" to sequenceNo,
            "typeseqno" to typeSequenceNo,
            "sessionid" to sessionId,
            "ipaddress" to logInfo.getClientIPAddress(),
            "currentstep" to 4,
            "uuid2" to logInfo.getUuid2(),
            "sdk_iid" to logInfo.getSdkIid(),
            "adid" to logInfo.getAdid(),
            "idfv" to logInfo.getAppSetId(),
            "version" to "1.0.0",
            "appversion" to logInfo.getAppVersion(),
            "appversioncode" to logInfo.getAppVersionCode(),
            "datasender" to "10410000",
            "osname" to logInfo.getOsName(),
            "ostype" to logInfo.getOsType(),
            "devicename" to logInfo.getDeviceName(),
            "applocale" to NPASystemInfo.getInstance().getAppLocale(),
            "appid" to logInfo.getAppId(),
            "appplayertype" to NPASystemInfo.getInstance().getEmulatorType(),
            "carriername" to logInfo.getCarrierName()
        )

        // testcaseid is sent only when nonzero, and uuid only when non-null.
        if(logInfo.getTestcaseid() != 0L) baseInfo["testcaseid"] = logInfo.getTestcaseid()
        val resourceUserId = logInfo.getResourceUserIdentifier()
        if(resourceUserId != null) baseInfo["uuid"] = resourceUserId

        // The maps below are merged in order, so a later source overwrites earlier keys, and user
        // extra info wins over all the fixed fields above.
        val gameInfo = logInfo.getGameClientInfo()
        if (gameInfo != null) {
            baseInfo.putAll(gameInfo)
        }

        val customCommonFields = logInfo.getExtraCommonFieldInfo()
        if (customCommonFields != null) {
            baseInfo.putAll(customCommonFields)
        }

        val userManager = NPAUserManager.getInstance()
        userManager.getUserInfo()?.let {
            baseInfo.putAll(it.info())
        }

        userManager.getUserExtraInfo()?.let {
            baseInfo.putAll(it)
        }

        // Merges into logHeader, so calling this again re-reads the sequence values and overwrites
        // the earlier ones.
        logHeader.putAll(baseInfo)
    }

    /**
     * The base version returns false and adds nothing; subclasses override it to fill logBody.
     */
    open fun createLogBody(): Boolean = false
}
