/*
 * Posts and cancels push notifications and keeps a group summary for each non-banner group with at
 * least two active members. Summary ids run from 1 to 999 and are mapped to group names in a table
 * kept by NUINotificationSharedPreferenceUtils. notify and cancel both prune entries whose group
 * has no active children and cancel those summaries. Groups whose name contains .banner are never
 * counted or summarised. getChannelId picks, and creates, the channel from an optional raw sound
 * name.
 */
package com.callalin.platform.ui.push

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPApplicationManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import java.util.Locale

internal object NUINotificationManager {

    /**
     * Each suffix is appended to the service id to form a per-sound channel id, e.g. the service
     * id plus _general_default_two for custom_sound_2.
     */
    private const val NOTIFICATION_CHANNEL_ID_POSTFIX_ONE = "_general_default_one"
    private const val NOTIFICATION_CHANNEL_ID_POSTFIX_TWO = "_general_default_two"
    private const val NOTIFICATION_CHANNEL_ID_POSTFIX_THREE = "_general_default_three"
    private const val NOTIFICATION_CHANNEL_ID_POSTFIX_SILENT = "_general_default_silent"

    private const val NOTIFICATION_CHANNEL_DEFAULT = "default"
    private const val NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE = "custom_sound_1"
    private const val NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO = "custom_sound_2"
    private const val NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE = "custom_sound_3"
    private const val NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT = "silent_sound"

    const val NOTIFICATION_DEFAULT_ID = 1001
    const val NOTIFICATION_BANNER_KEYWORD = ".banner"

    /**
     * Summary ids are drawn from NOTIFICATION_DEFAULT_GROUP_ID (1) through 999, because until
     * excludes the limit itself.
     */
    const val NOTIFICATION_GROUP_LIMIT = 1000
    const val NOTIFICATION_DEFAULT_GROUP_ID = 1

    fun notify(context: Context, notification: Notification, notificationId: Int) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The child is posted first, so the active count in notifyGroupNotification already
        // includes it.
        notificationManager.notify(notificationId, notification)

        // Banner groups skip both pruning and summary posting.
        if (!notification.group.contains(NOTIFICATION_BANNER_KEYWORD)) {
            cancelInvalidGroupNotification(context, notificationManager)
            notifyGroupNotification(context, notification)
        }
    }

    fun cancel(context: Context, notificationId: Int) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.cancel(notificationId)
        // Pruning after the cancel removes a summary that has no children left.
        cancelInvalidGroupNotification(context, notificationManager)
    }

    fun cancelInvalidGroupNotification(
        context: Context,
        notificationManager: NotificationManager,
    ) {
        // Below N no group bookkeeping happens, and the stored table is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return

        val allGroups = NUINotificationSharedPreferenceUtils.getGroupsInfo(context)

        val iterator = allGroups.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            val notificationGroupId = next.key
            val notificationGroupStringId = next.value
            // The count excludes the summary itself. A group holding only its summary therefore
            // counts 0, its summary is cancelled and its entry is dropped.
            if (getCurrentActivatedNotificationCount(context, notificationManager, notificationGroupStringId) == 0) {
                notificationManager.cancel(notificationGroupId)
                iterator.remove()
            }
        }

        // The pruned table is written back even when nothing was removed.
        NUINotificationSharedPreferenceUtils.setGroupsInfo(context, allGroups)
    }

    private fun notifyGroupNotification(context: Context, notification: Notification) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        try {
            var notificationGroupId: Int? =
                getNotificationGroupId(context, notification.group) ?: null
            val activateNotificationCount =
                getCurrentActivatedNotificationCount(
                    context,
                    notificationManager,
                    notification.group,
                )

            // 기존에 존재하던 그룹도 아니고 현재 summary 대상이 아니면 그냥 종료한다
            if(notificationGroupId == null) {
                // An unmapped group needs more than one active member. For example, the first post
                // in a group counts 1 and returns here, while the second counts 2 and is given a
                // summary id.
                if(activateNotificationCount <= 1) return
                else {
                    notificationGroupId = generateNotificationGroupIfNeeded(context, notification)
                }
            } else if (activateNotificationCount < 2) {
                return
            }

            val notificationBuilder = NotificationCompat.Builder(context, "")
                .setSmallIcon(notification.icon)
                .setGroup(notification.group)
                .setGroupSummary(true)

            // Summary text comes from the app config and is set only when non-empty.
            val summary = NXPApplicationConfigManager.getInstance().notificationGroupSummary

            if (!summary.isNullOrEmpty()) {
                notificationBuilder.setStyle(NotificationCompat.BigTextStyle().setSummaryText(summary))
            } else {
                ToyLog.d(Push.PUSH, "Summary string is empty or null.")
            }

            // A null sound always yields the default channel on O and above. Below O, null comes
            // back and no channel is set.
            val channelId = getChannelId(context, null)
            channelId?.let { channelIdStr ->
                if (channelIdStr.isNotEmpty()) {
                    notificationBuilder.setChannelId(channelIdStr)
                }
            }

            // The id is null when ids 1 through 999 are all taken, and then no summary is posted.
            notificationGroupId?.let { notifyId ->
                notificationManager.notify(notifyId, notificationBuilder.build())
            }
        } catch (e: Exception) {
            ToyLog.d(
                Push.PUSH,
                "Current android SDK version is not included setGroupSummary Methods.",
            )
            return
        }
    }

    /**
     * Reuses the id already mapped to this group, or else takes the lowest free id and saves the
     * table. For example, with ids 1 and 3 in use, a new group gets 2.
     */
    private fun generateNotificationGroupIfNeeded(context: Context, notification: Notification): Int? {
        val allGroups = NUINotificationSharedPreferenceUtils.getGroupsInfo(context)



        for (key in allGroups.keys) {
            val groupId = key
            if (notification.group == allGroups[groupId]) {
                return groupId
            }
        }

        for (id in NOTIFICATION_DEFAULT_GROUP_ID until NOTIFICATION_GROUP_LIMIT) {
            if (!allGroups.containsKey(id)) {
                allGroups[id] = notification.group

                NUINotificationSharedPreferenceUtils.setGroupsInfo(context, allGroups)
                return id
            }
        }
        return null
    }

    internal fun getCurrentActivatedNotificationCount(
        context: Context,
        notificationManager: NotificationManager,
        groupStringId: String,
    ): Int {
        var count = 0

        // Active notifications are read only above M; on older versions the count stays 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            val activeNotifications = notificationManager.activeNotifications
            // The group's stored summary id, if any, is left out of the count.
            val summaryNotificationId = getNotificationGroupId(context, groupStringId)

            if (activeNotifications != null) {
                for (notify in activeNotifications) {
                    val notificationId = notify.id

                    // if true, this is group summary and skip count
                    if (summaryNotificationId != null && notificationId == summaryNotificationId) continue

                    val notifyGroup = notify.groupKey

                    // The group name must match exactly. Banner groups
                    // are never counted.
                    if (notify.notification.group == groupStringId && !notifyGroup.contains(
                            NOTIFICATION_BANNER_KEYWORD,
                        )
                    ) {
                        count++
                    }
                }
            }
        }

        return count
    }

    /**
     * The first entry whose stored name equals group wins. Returns null when the group is
     * unmapped.
     */
    private fun getNotificationGroupId(context: Context, group: String): Int? {
        val allGroups = NUINotificationSharedPreferenceUtils.getGroupsInfo(context)

        for ((key, value) in allGroups) {
            if (value == group) {
                return key
            }
        }

        return null
    }

    fun getChannelId(context: Context, sound: String?): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 오레오 미만 버전에서는 채널이 필요 없다
            return null
        }

        var pushChannelId: String

        // If the instance cannot be fetched with the true flag, the error is logged and the
        // instance is initialised with the application manager before use.
        val nxpApplicationConfigManager = try {
            NXPApplicationConfigManager.getInstance(true)
        } catch (exception: Exception) {
            ToyLog.e(Push.PUSH,"In setChannelIdIfNeed, NXPApplicationConfigManager is not initialized. $exception")
            NXPApplicationConfigManager.getInstance().also {
                it.initialize(NXPApplicationManager.getInstance())
            }
        }

        val nxpId = nxpApplicationConfigManager.serviceId

        // The default channel applies unless the sound names an existing raw resource and matches
        // one of the four known names. The resource lookup uses the name as given, but matching
        // uses its lowercase form. For example, custom_sound_2 yields the service id plus
        // _general_default_two with that sound, while default or any other name keeps the default
        // channel.
        pushChannelId = NUIFcmUtil.getDefaultChannelId()
        var soundResUri = ""

        if (!sound.isNullOrEmpty() && isExistSoundFile(context, sound)) {
            val lowerCaseSound = sound.lowercase(Locale.getDefault())

            when(lowerCaseSound) {
                NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE -> {
                    pushChannelId = nxpId + NOTIFICATION_CHANNEL_ID_POSTFIX_ONE
                    soundResUri = NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE
                }

                NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO -> {
                    pushChannelId = nxpId + NOTIFICATION_CHANNEL_ID_POSTFIX_TWO
                    soundResUri = NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO
                }

                NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE -> {
                    pushChannelId = nxpId + NOTIFICATION_CHANNEL_ID_POSTFIX_THREE
                    soundResUri = NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE
                }

                NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT -> {
                    pushChannelId = nxpId + NOTIFICATION_CHANNEL_ID_POSTFIX_SILENT
                    soundResUri = NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT
                }

                NOTIFICATION_CHANNEL_DEFAULT -> {}
            }
        }

        // The channel is created on every call. The default channel is created with an empty sound
        // name.
        NUIFcmUtil.createNotificationChannel(
            context,
            pushChannelId,
            "General Notifications",
            soundResUri,
        )
        return pushChannelId
    }

    @SuppressLint("DiscouragedApi")
    private fun isExistSoundFile(context: Context, sound: String): Boolean {
        // getIdentifier returns 0 when no raw resource has this name.
        val id = context.resources.getIdentifier(sound, "raw", context.packageName)

        return id != 0
    }
}
