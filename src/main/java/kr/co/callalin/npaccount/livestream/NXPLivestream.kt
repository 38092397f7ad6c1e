/*
 * Bridges the app's session, process lifecycle and configuration to the native livestream library,
 * and passes its events on to registered listeners. initialize runs on an IO coroutine and reads
 * useIM. When useIM is on, it registers the lifecycle and session observers and the library's two
 * listeners, runs configSetup, and on success connects and attaches an empty token. The lifecycle
 * observer connects on resume and disconnects on pause. The session observer re-authenticates when
 * the token changes or the session clears. Incoming events are posted on the main thread to every
 * listener in the matching key map.
 */
package kr.co.callalin.npaccount.livestream

import android.content.Context

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPProcessLifecycleCallbackManager
import com.callalin.core.android.NXPProcessLifecycleObserver
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.inface.livestream.NXPLivestreamAndroid
import com.callalin.platform.inface.livestream.NXPUserPreference
import com.callalin.platform.inface.livestream.listener.NXPEventListener
import com.callalin.platform.inface.livestream.listener.NXPSdkTargetListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage
import kr.co.callalin.npaccount.listener.NPLivestreamEventListener
import kr.co.callalin.npaccount.livestream.result.NPLivestreamEventResult

internal object NXPLivestream {
    /**
     * One listener per caller-chosen key, changed only through registerEvent; sdkTargetListenerMap
     * holds the SDK Target listeners the same way through registerSdkTargetEvent.
     */
    private val eventListenerMap = mutableMapOf<String, NPLivestreamEventListener>()
    private val sdkTargetListenerMap = mutableMapOf<String, NPLivestreamEventListener>()

    private const val LS_SUCCESS = 1
    private const val LS_FAIL = 0
    private const val LS_AUTH_TYPE_NP_TOKEN = "np_token"

    /**
     * hasAuth and authToken are reset in initialize and set only by the auth-changed callback in
     * authenticationToken; useIM is written in initialize and checked before every library call
     * made here.
     */
    private var hasAuth = false
    private var authToken = ""
    private var useIM = false

    /**
     * 실시간 커넥션 플랫폼 이벤트를 수신한다.
     * */
    internal val eventListener = NXPEventListener { event, body ->
        if("sdk::error" == event){
            // An "sdk::error" event is not forwarded to listeners; the connection is restarted
            // instead, and both calls do nothing unless useIM is on.
            disconnect()
            connect()
        }else{
            //리스너를 등록한 개발사에 던저준다.
            CoroutineScope(Dispatchers.Main).launch {
                // A single result object is built per event and handed to every listener.
                val result = NPLivestreamEventResult().apply {
                    getResult().setEventName(event)
                    getResult().setBody(body)
                }

                // Iterating a copy means a listener that registers or removes a key during
                // dispatch does not change the map being looped over.
                for(listener in eventListenerMap.values.toList()){
                    listener.onResult(result)
                }
            }

        }
    }

    /**
     * SDK Target 을 통해 들어온 실시간 커넥션 플랫폼 이벤트를 수신한다.
     * */
    internal val sdkTargetListener = NXPSdkTargetListener { event, body ->
        //리스너를 등록한 개발사에 던저준다.
        CoroutineScope(Dispatchers.Main).launch {
            val result = NPLivestreamEventResult().apply {
                getResult().setEventName(event)
                getResult().setBody(body)
            }

            for(listener in sdkTargetListenerMap.values.toList()){
                listener.onResult(result)
            }
        }
    }

    /**
     * connect 와 disconnect 하기 위해 프로세스 라이프사이클을 체크하기 위한 리스너
     * */
    internal val processLifecycleObserver = object : NXPProcessLifecycleObserver {
        override fun onResume() {
            ToyLog.dd("Livestream processLifecycleObserver : onResume")

            // IsActive() returning 0 is taken as not connected, so resume connects only then;
            // pause disconnects only when it returns 1.
            if(useIM && NXPLivestreamAndroid.IsActive() == 0){
                connect()
            }
        }

        override fun onPause() {
            ToyLog.dd("Livestream processLifecycleObserver : onPause")
            if(useIM && NXPLivestreamAndroid.IsActive() == 1){
                disconnect()
            }
        }
    }


    /**
     * 세션의 변화를 관찰하기 위한 리스너
     * */
    internal val sessionObserver = object : NXPToySessionObserver {
        override fun onUpdate(session: NXToySession) {
            // Re-authenticates when no auth has succeeded yet or the token differs, e.g. hasAuth
            // true with authToken "a" and a session token "b" calls authenticationToken("b").
            if(!hasAuth || authToken != session.getNptoken()) {
                authenticationToken(session.getNptoken())
            }
        }

        override fun onChange(session: NXToySession?) {
            // Only a cleared session triggers this, attaching an empty token; a change to a
            // non-null session is left to onUpdate.
            if(session == null){
                authenticationToken("")
            }
        }
    }

    /**
     * 라이브스트림 인증
     * */
    internal fun authenticationToken(token: String) {
        if(useIM){
            // The changed-auth callback is registered only when AttachAuth returns 1; any other
            // result leaves the auth state as it was.
            if (LS_SUCCESS == NXPLivestreamAndroid.AttachAuth(LS_AUTH_TYPE_NP_TOKEN, token)) {
                NXPLivestreamAndroid.registerChangedAuthListener {
                    ToyLog.dd("Livestream Token Auth result : $it")
                    // authToken is updated only on success, so a failed result sets hasAuth false
                    // and the next onUpdate retries even for the same token.
                    hasAuth = it == 1
                    if (hasAuth) authToken = token
                }
            } else {
                return
            }
        }
    }

    /**
     * 라이브스트림 설정 컨피그를 설정한다.
     * server, network, country, locale
     * */
    internal fun configSetup(context: Context): Int {
        val resultCode = NXPLivestreamAndroid.ConfigSetup(
            NXPApplicationConfigManager.getInstance().getServiceId(),
            NXToyCommonPreferenceController.getInstance().getUUID().replace("-","").uppercase(),
            "android",
            "mobile",
            NXPackageUtil.getApplicationId(context),
            when(NXPApplicationConfigManager.getInstance().getServerEnvironment()){
                NXPApplicationConfigInterface.ServerEnvironment.Live -> {
                    "live"
                }
                else -> {
                    "test"
                }
            }
        )

        // Country and locale are set whatever ConfigSetup returned; the returned code lets
        // initialize decide whether to connect.
        NXPLivestreamAndroid.SetCountry(NXToyLocaleManager.getInstance().getCountry().getCountryCode())
        NXPLivestreamAndroid.SetLocale(NXToyLocaleManager.getInstance().getLocale().getLocaleCode())

        return resultCode
    }

    /**
     * Livestream 라이브러리를 initialize 하기 위한 함수
     * */
    fun initialize(context: Context, livestreamUsage: NXPLivestreamUsage?, runnable: Runnable){
        // The reset happens before the coroutine starts, so later auth always begins from an
        // unauthenticated state.
        hasAuth = false
        authToken = ""
        CoroutineScope(Dispatchers.IO).launch {
            // When usage is null, useIM keeps the value it already had and nothing is registered.
            if(livestreamUsage != null){
                useIM = livestreamUsage.useIM == 1
                if(useIM){
                    // Livestream Lifecycle 등록
                    NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver)
                    NXToySessionManager.getInstance().addToySessionObserver(sessionObserver)

                    NXPUserPreference.initialize(context)
                    NXPLivestreamAndroid.registerListener(eventListener)
                    NXPLivestreamAndroid.registerSdkTargetListener(sdkTargetListener)

                    // If config fails, the observers and listeners stay registered but there is no
                    // connect or auth.
                    if (LS_SUCCESS != configSetup(context)) {
                        ToyLog.dd("Fail to livestream config setup.")
                    } else {
                        connect()
                        // Runs after connect so the library first receives the empty token; a real
                        // token follows from the session observer's onUpdate.
                        authenticationToken("")
                    }
                }
            }

            // The runnable always runs on the main thread once this work ends, whether livestream
            // is on, off, or failed config.
            withContext(Dispatchers.Main){
                runnable.run()
            }
        }
    }

    /**
     * 라이브스트림 서버 Connect
     * */
    internal fun connect() {
        if(useIM){
            NXPLivestreamAndroid.Connect()
        }
    }

    /**
     * 라이브스트림 서버 Disconnect
     * */
    private fun disconnect() {
        if(useIM){
            NXPLivestreamAndroid.Disconnect()
        }
    }

    /**
     * 게임 월드와 채널 접속을 알린다.
     * */
    fun notifyConnectGame(worldID: String, channelID: String): Int {
        if(useIM){
            // When the library is inactive or useIM is off, 0 is returned without calling the
            // library.
            if(0 != NXPLivestreamAndroid.IsActive()){
                val resultCode = NXPLivestreamAndroid.NotifyConnectGame(
                    NXPApplicationConfigManager.getInstance().getServiceId(),
                    worldID,
                    channelID
                )
                ToyLog.dd("NotifyConnectGameLivestream result : $resultCode")
                return resultCode
            }
        }
        return 0
    }

    /**
     * 라이브스트림 구독
     * */
    fun subscribe(streamName: String, body: String): Int {
        if(useIM){
            if(0 != NXPLivestreamAndroid.IsActive()){
                val resultCode = NXPLivestreamAndroid.SubscribeStream(streamName, body)
                ToyLog.dd("SubscribeLivestream result : $resultCode")
                return resultCode
            }
        }
        return 0
    }

    /**
     * 라이브스트림 구독 해지
     * */
    fun unsubscribe(streamName: String, body: String): Int {
        if(useIM){
            if(0 != NXPLivestreamAndroid.IsActive()){
                val resultCode = NXPLivestreamAndroid.UnsubscribeStream(streamName, body)
                ToyLog.dd("UnsubscribeLivestream result : $resultCode")
                return resultCode
            }
        }
        return 0
    }

    /**
     * Livestream Lib 에서 들어온 이벤트들을 각각의 리스너를 구분해 분배해주기 위한 함수
     * */
    fun registerEvent(key: String, listener: NPLivestreamEventListener?){
        // A non-null listener adds or replaces the entry for its key, a null one removes it, and a
        // null for an absent key does nothing.
        if(eventListenerMap.containsKey(key)){
            if(null != listener){
                eventListenerMap.put(key, listener)
            }else{
                eventListenerMap.remove(key)
            }
        }else{
            listener?.let {
                eventListenerMap.put(key, it)
            }
        }
    }

    /**
     * SDK Target 으로 스트림을 구독하기 위한 함수
     * */
    fun subscribeSdkTarget(streamName:String):Int{
        if(useIM){
            // Unlike subscribe, this does not check IsActive before calling the library.
            val resultCode = NXPLivestreamAndroid.SubscribeStreamSdkTarget(streamName)
            ToyLog.dd("SubscribeStreamSdkTarget result : $resultCode")
            return resultCode
        }
        return 0
    }

    /**
     * SDK Target 이벤트를 받을 리스너를 등록하거나 해지하기 위한 함수
     * */
    fun registerSdkTargetEvent(key: String, listener: NPLivestreamEventListener?){
        if(sdkTargetListenerMap.containsKey(key)){
            if(null != listener){
                sdkTargetListenerMap.put(key, listener)
            }else{
                sdkTargetListenerMap.remove(key)
            }
        }else{
            listener?.let {
                sdkTargetListenerMap.put(key, it)
            }
        }
    }
}
