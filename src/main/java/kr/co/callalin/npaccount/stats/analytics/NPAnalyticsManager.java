package kr.co.callalin.npaccount.stats.analytics;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kr.co.callalin.npaccount.stats.analytics.core.NPAContextManager;
import kr.co.callalin.npaccount.stats.analytics.core.NPALogInfo;
import kr.co.callalin.npaccount.stats.analytics.core.NPALogSendWorker;
import kr.co.callalin.npaccount.stats.analytics.core.NPAMsgHandlerThread;
import kr.co.callalin.npaccount.stats.analytics.exception.NPAExceptionManager;
import kr.co.callalin.npaccount.stats.analytics.feature.inputevent.NPADisplayEventInfo;
import kr.co.callalin.npaccount.stats.analytics.feature.inputevent.NPADisplayManager;
import kr.co.callalin.npaccount.stats.analytics.feature.sensorevent.NPASensorInfo;
import kr.co.callalin.npaccount.stats.analytics.feature.stage.NPAInternalStage;
import kr.co.callalin.npaccount.stats.analytics.feature.systemsnapshot.NPASystemInfo;
import kr.co.callalin.npaccount.stats.analytics.log.INPALog;
import kr.co.callalin.npaccount.stats.analytics.log.NPADevLog;
import kr.co.callalin.npaccount.stats.analytics.log.NPAFunnelLog;
import kr.co.callalin.npaccount.stats.analytics.log.NPAInfoUserLog;
import kr.co.callalin.npaccount.stats.analytics.log.NPAInitializeLog;
import kr.co.callalin.npaccount.stats.analytics.log.NPALog;
import kr.co.callalin.npaccount.stats.analytics.log.NPAOnlyOnceLog;
import kr.co.callalin.npaccount.stats.analytics.log.NPARequestLog;
import kr.co.callalin.npaccount.stats.analytics.log.NPAStabilityLog;
import kr.co.callalin.npaccount.stats.analytics.log.NPASystemSnapshotLog;
import kr.co.callalin.npaccount.stats.analytics.log.NPAUserInfoRequestLog;
import kr.co.callalin.npaccount.stats.analytics.network.NPANetwork;
import kr.co.callalin.npaccount.stats.analytics.storage.NPADatabase;
import kr.co.callalin.npaccount.stats.analytics.storage.NPALogRepositoryImpl;
import kr.co.callalin.npaccount.stats.analytics.util.NPAConvertUtil;
import kr.co.callalin.npaccount.stats.analytics.util.NPAEmptyUtil;
import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;

public class NPAnalyticsManager {

    /**
     * The holder class below creates the instance on first call, and the JVM's class
     * initialisation makes that thread-safe without locking.
     */
    public static NPAnalyticsManager getInstance() {
        return Singleton.INSTANCE;
    }

    //SDK 의 초기화 함수. Parameter null check 후 initNecessaryInfo, initLogInfo 함수 호출
    public boolean initialize(Application app, NPAGameClientInfo nxGameClientInfo) {

        // serviceId must be non-empty. On any failed check nothing is initialised and false is
        // returned.
        if (nxGameClientInfo == null || NPAEmptyUtil.isNullOrEmpty(nxGameClientInfo.serviceId) || app == null) {

            NPALogger.w("Parameter is Empty! You have to fill in Parameter(Context, NxGameClientInfo)!");

            return false;
        } else {

            // This must run first: initLogInfo reads the context and uses the repository set up
            // here.
            initNecessaryInfo(app, nxGameClientInfo);
            return initLogInfo(nxGameClientInfo);
        }
    }

    //중요 변수 및 객체 초기화
    private void initNecessaryInfo(Application app, NPAGameClientInfo nxGameClientInfo) {
        //Context Setting
        NPAContextManager.getInstance().setContext(app.getApplicationContext());

        //Service Id Setting
        NPALogInfo.getInstance().setServiceId(nxGameClientInfo.serviceId);

        //MetaData Setting
        setMetaDataValue(NPAContextManager.getInstance().getContext());

        //Log Network Setting
        NPANetwork.getInstance().initialize();

        //Log Storage Setting
        NPADatabase database = NPADatabase.getInstance(NPAContextManager.getInstance().getContext());
        // The repository must be initialised before initLogInfo calls createLogKey on it.
        NPALogRepositoryImpl.initialize(database);

        //Activity 이벤트 등록
        NPADisplayManager.getInstance().registerScreenEvents(app, NPAContextManager.getInstance().getContext(), NPAMsgHandlerThread.getInstance().getMsgHandler());

        //화면 회전 정보 세팅
        NPADisplayEventInfo.getInstance().loadOrientation(NPAContextManager.getInstance().getContext());

        //Uncaught Exception Handler 등록
        NPAExceptionManager.getInstance().registerUncaughtExceptionHandler(Thread.currentThread());

        //초기화 시작 내부 구간 기록
        NPAInternalStage.getInstance().sendInternalStageLog(1, "Start Acme Analytics initialize.");
    }

    //시스템 정보, 클라이언트 정보 등을 로그로 기록하기 위한 값들 초기화
    private boolean initLogInfo(NPAGameClientInfo nxGameClientInfo) {
        // The rest of this method reads a new instance built from the caller's object, not the
        // caller's object itself.
        NPAGameClientInfo gameClientInfo = new NPAGameClientInfo(nxGameClientInfo);

        Context context = NPAContextManager.getInstance().getContext();

        NPALogInfo nxLogInfo = NPALogInfo.getInstance();
        nxLogInfo.setToyVersion(gameClientInfo.toyVersion);

        //Region Domain Setting
        String regionDomain = gameClientInfo.getRegionDomain();
        NPALogger.d("Set Region Domain : " + regionDomain);
        // An empty region domain leaves the log server and the send worker's domain unchanged.
        if (!NPAEmptyUtil.isNullOrEmpty(regionDomain)) {
            nxLogInfo.setLogServer(regionDomain);
            NPALogSendWorker.setDomain(nxLogInfo.getLogServer(), NPALogSendWorker.PRIORITY_HIGH_LEVEL);
        }

        //시스템 정보
        NPASystemInfo nxSystemInfo = NPASystemInfo.getInstance();
        nxSystemInfo.setAppLocale(gameClientInfo.appLocale);
        nxSystemInfo.initialize(context);

        nxLogInfo.initialize(context, gameClientInfo.info());
        nxLogInfo.loadSystemInfo();

        NPAInternalStage.getInstance().sendInternalStageLog(2, "System information has been initialized.");

        //sessionId 생성(디비 초기화 과정)
        long logKey = NPALogRepositoryImpl.getInstance().createLogKey();

        // -1 from createLogKey means no session key was made. Everything set up before this point
        // stays in place even though initialize reports false.
        if (logKey == -1) {
            return false;
        } else {
            NPALogger.i("create init log key (sessionId value) : " + logKey);
            nxLogInfo.setCurrentLogKey(logKey);
            return true;
        }
    }


    /*
    외부에서 로그를 쉽게 생성할 수 있도록 Log Data 클래스를 반환 해줌
    제일 처음 초기화시 기록되는 InitializeLog 생성
    */
    public NPAInitializeLog getInitializeLog() {
        return new NPAInitializeLog();
    }


    /*
    게임에서 제공된 응답시간/로딩시간을 계산하기 위해 체크한 code 를 전송하기 위한 데이터 생성
    */
    public NPAStabilityLog getStageLog(int stageCode, String comment) {

        int status = 2;
        // -9999 is rejected as a stage code. The log is still returned, but with status 1 instead
        // of 2.
        if (stageCode == -9999) {
            NPALogger.e("You not use this stage code!");

            status = 1;
        }

        NPAStabilityLog stabilityLog = new NPAStabilityLog(status, true);
        stabilityLog.setStageCode(stageCode);
        stabilityLog.setComment(comment);

        return stabilityLog;
    }


    /*
     * Description : 게임에서 제공된 에러코드를 전송하기 위한 데이터 생성
     * getStageLog 함수와 비슷
     * */
    public NPAStabilityLog getErrorLog(int errorCode, String comment) {
        int status = 2;

        // Same rule as the stage log: -9999 still yields a log, marked with status 1.
        if (errorCode == -9999) {
            NPALogger.e("You not use this error code!");

            status = 1;
        }

        NPAStabilityLog stabilityLog = new NPAStabilityLog(status, false);
        stabilityLog.setErrorCode(errorCode);
        stabilityLog.setComment(comment);

        return stabilityLog;
    }

    /*
    * INPALog 인터페이스를 구현한 로그로부터 타입 명과 body 를 가져와 NPALog 데이터 생성
    * */
    public NPALog getNxLog(INPALog nxlog) {

        int status = 1;
        if (nxlog == null) {
            NPALogger.e("Parameter is Empty! You have to fill in Parameter(nxlog)!");

            status = 0;
            // A null argument is replaced by a stub with the "null_type" name and an empty map, so
            // the calls below never dereference null. Its empty body also fails the check at 216,
            // so the result always ends with status 1.
            nxlog = new INPALog() {
                @Override
                public Map getNXLogBody() {
                    return new HashMap<String, Object>();
                }

                @Override
                public String getTypeName() {
                    return "null_type";
                }
            };

        }

        String type = nxlog.getTypeName();
        if (NPAEmptyUtil.isNullOrEmpty(type)) {
            NPALogger.e("NxLog's body is null or empty! You have to fill in body");

            status = 0;
            type = "null_type";
        }

        Map nxBody = nxlog.getNXLogBody();
        if (NPAEmptyUtil.isNullOrEmpty(nxBody)) {
            NPALogger.e("NxLog's body is null or empty! You have to fill in body");

            status = 0;
        }
        // Turns the 1/0 flag into the status the log carries: 2 when type and body are both valid,
        // 1 when either is missing. The stage and error logs use the same 2/1 values directly.
        status++;

        return new NPALog(true, type, status, nxBody);
    }


    /*
    * 유저가 만든 커스텀로그를 넷로그를 생성하기 위해 원하는 데이터로 만들어진 로그
    * */
    public NPALog getCustomLog(String type, Map body) {

        int status = 1;
        if (NPAEmptyUtil.isNullOrEmpty(type)) {
            NPALogger.e("Log type is null or empty! You have to fill in log type!");

            status = 0;
            type = "null_type";
        }
        if (NPAEmptyUtil.isNullOrEmpty(body)) {
            NPALogger.e("Log Body is null or Empty! You have to fill in body");

            status = 0;
        }

        status++;

        return new NPALog(true, type, status, body);
    }

    /**
     * Login, SignUp과 같이 최초 1회만 수행하고, 그 이후로는 수행하지 않는 경우에 사용하면 좋은 특별한 로그.
     * OncePerKeyLog_ 를 앞에 붙여서 중복을 확인하고 최초 한번만 기록되도록 한다.
     *
     * @param type : 로그의 타입 명
     * @param body : 로그에 넣을 body 정보
     * @return NPAOnlyOnceLog : 최초 한번만 기록되는 로그
     */
    public NPAOnlyOnceLog getOnlyOnceLog(String type, Map body) {

        int status = 1;
        if (NPAEmptyUtil.isNullOrEmpty(type)) {
            NPALogger.e("Log type is null or empty! You have to fill in log type!");

            status = 0;
            type = "null_type";
        }
        if (NPAEmptyUtil.isNullOrEmpty(body)) {
            NPALogger.e("Log Body is null or empty! You have to fill in body");

            status = 0;
        }

        status++;
        // The prefix marks the type as once-only. An empty type becomes "OncePerKeyLog_null_type".
        return new NPAOnlyOnceLog("OncePerKeyLog_" + type, status, body);
    }


    /**
     * 사용자의 event 를 기록하기 위한 퍼널 로그
     *
     * @param funnelName : Key
     * @param body: Value (JSON 문자열)
     * @return NPAFunnelLog : 보낼 로그
     */
    public NPAFunnelLog getFunnelLog(String funnelName, String body) {

        int status = 2;
        if (NPAEmptyUtil.isNullOrEmpty(funnelName)) {
            NPALogger.e("Funnel Name is empty! You have to fill in funnel name!");
            status = 1;
        }

        Map<String, Object> map = NPAConvertUtil.fromJson(body);
        // A null body is accepted as a funnel with no info and keeps status 2. Only a body that is
        // given but does not convert to a map drops the status to 1.
        if (!NPAEmptyUtil.isNull(body) && NPAEmptyUtil.isNull(map))
            status = 1;

        NPAFunnelLog funnelLog = new NPAFunnelLog(status);
        funnelLog.setFunnelName(funnelName);
        funnelLog.setFunnelInfo(map);

        return funnelLog;
    }


    /**
     * SystemSnapshot 에 대한 로그
     * 사용여부 체크값을 확인하여 사용유무를 확인해야 함
     */
    public NPASystemSnapshotLog getSystemSnapshotLog(Object body) {
        // This returns null when the manifest switch is off, so callers must check the result.
        if (NPASystemInfo.getInstance().isSystemSnapshotOn()) {
            NPASystemSnapshotLog systemSnapshotLog = new NPASystemSnapshotLog();
            systemSnapshotLog.setExtras(body);
            return systemSnapshotLog;
        } else {
            NPALogger.e("AcmeAnalyticsSDK is not use SystemSnapshot!");
            return null;
        }
    }

    /*
    * 사용자의 로그 레벨을 설정해 레벨 차이에 따라 로그를 걸러서 보낼 수 있는 기능 존재
    * */

    public NPADevLog getDevLog(int level, String message) {
        int status = 1;

        // The log is marked invalid (status 1) when the SDK's dev level is above the given level,
        // when the SDK level is 99999, or when the given level is 99999 or more. The warning
        // treats 99999 as OFF. The log is still built and returned either way.
        if (NPALogInfo.getInstance().getDevLogLevel() > level || NPALogInfo.getInstance().getDevLogLevel() == 99999
                || level >= 99999) {
            NPALogger.w("Your Dev log Level is lower than SDK Dev Log level or is OFF!");

            status = 0;
        }
        if (NPAEmptyUtil.isNullOrEmpty(message)) {
            NPALogger.e("Your message is empty!");

            status = 0;
        }
        status++;

        NPADevLog devLog = new NPADevLog(status);
        devLog.setLevel(level);
        devLog.setMessage(message);
        return devLog;
    }


    /*
    * 특정 key 에 대해 다른 정보를 붙여 넣을 수 있는 로그
    * */
    public NPAInfoUserLog getInfoUserLog(String key, Object value) {
        // Returns null with no log message when the key is empty or the value is null.
        if (NPAEmptyUtil.isNullOrEmpty(key) || NPAEmptyUtil.isNull(value))
            return null;

        NPAInfoUserLog infoUserLog = new NPAInfoUserLog();
        infoUserLog.setInfoUserKey(key);
        infoUserLog.setInfoUserValue(value);

        return infoUserLog;
    }


    /*
    * UserInfo 를 받아와서 UserInfo 관련 로그를 넷로그용 데이터로 만들어주는 기능을 한다.
    * */
    public NPAUserInfoRequestLog getUserInfoRequestLog(NPAUserInfo userInfo) {
        NPAUserInfoRequestLog requestLog = new NPAUserInfoRequestLog();

        if (userInfo == null) {
            requestLog.setUserInfo(null);
        } else {
            NPAUserInfo userInfoCopy = new NPAUserInfo(userInfo);
            requestLog.setUserInfo(userInfoCopy);
        }
        return requestLog;
    }


    /*
    * 유저 정보에 값을 추가해서 기록할 수 있는 로그 (userStatus) 자신만 가지고 있는 상태에 값 추가
    * */
    public NPAUserInfoRequestLog getUserExtraInfoLog(String key, String value) {
        // A null value is rejected, but an empty string is accepted.
        if (NPAEmptyUtil.isNullOrEmpty(key) || NPAEmptyUtil.isNull(value)) {
            NPALogger.e("Key or value is not entered!");
            return null;
        }

        NPAUserInfoRequestLog requestLog = new NPAUserInfoRequestLog();

        requestLog.setUserInfoExtraKey(key);
        requestLog.setUserInfoExtraValue(value);

        return requestLog;
    }


    /**
     * Description :
     * 유저가 만든 커스텀로그를 쉽게 로그 객채에 body를 채워서 넷로그용 데이터 만들수 있도록 한다.
     *
     * @param key   : 로그의 body의 key 값
     * @param value : 로그의 body의 value 값
     * @return NPARequestLog : 전송할 로그용 데이터
     */
    public NPARequestLog getExtraBodyInfo(String key, String value) {
        if (NPAEmptyUtil.isNullOrEmpty(key)) {
            NPALogger.e("Key Null or Empty");
            return null;
        }

        // Only the key is checked. The value may be null or empty.
        NPARequestLog requestLog = new NPARequestLog();
        requestLog.setKey(key);
        requestLog.setValue(value);

        return requestLog;
    }


    /**
     * Description : 로그내부에 용합 되어자 전송되는 로그 Header 정보 중 SDK 내부 변수값을 변경하기 위한 데이터 생성
     *
     * @param key : Header 의 key 값
     * @return NPARequestLog, key 가 비어 있으면 null
     */
    public NPARequestLog getExtraCommonInfo(String key) {
        if (NPAEmptyUtil.isNullOrEmpty(key)) {
            NPALogger.e("Key Null or Empty");
            return null;
        }
        NPARequestLog requestLog = new NPARequestLog();
        requestLog.setKey(key);
        return requestLog;
    }


    /**
     * Description : 로그 내부에 용합되어 전송되는 로그 Header정보 중에 SDK 내부 변수값을 변경하기 위한 데이터 생성
     * Key는 반드시 Header에 정의된 String이어야 한다.
     *
     * @param key   : Header 의 key 값
     * @param value : Header 의 value 값
     * @return NPARequestLog, key 나 value 가 비어 있으면 null
     */
    public NPARequestLog getExtraCommonInfo(String key, String value) {
        if (NPAEmptyUtil.isNullOrEmpty(key)) {
            NPALogger.e("Key Null or Empty");
            return null;
        } else if (NPAEmptyUtil.isNullOrEmpty(value)) {
            NPALogger.e("Value Null or Empty");
            return null;
        }

        NPARequestLog requestLog = new NPARequestLog();
        requestLog.setKey(key);
        requestLog.setValue(value);

        return requestLog;
    }


    /**
     * Description : 로그 전송 주기를 변경하기 위한 데이터 생성
     *
     * @param period   : 주기값
     * @param timeUint : 주기단위
     * @return NPARequestLog, 값이 잘못되었으면 null
     */
    public NPARequestLog getLogSendInfo(long period, TimeUnit timeUint) {
        // period must be positive. For example, 30 with TimeUnit.SECONDS is stored as
        // external_period=30 and external_timeunit=SECONDS.
        if (period <= 0 || timeUint == null) {
            NPALogger.e("period value Error! or TimeUnit null value!");
            return null;
        }

        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("external_period", period);
        extraMap.put("external_timeunit", timeUint);

        NPARequestLog requestLog = new NPARequestLog();
        requestLog.setRequestData(extraMap);

        return requestLog;
    }

    public String getFieldValue(String key) {
        if (NPAEmptyUtil.isNullOrEmpty(key)) {
            NPALogger.e("Key Null or Empty");
            return null;
        }

        //사용자가 임의로 바꿀 수 없는 로그 헤더값들 거르기 위해
        if (key.equals("sequenceno") || key.equals("typeseqno") || key.equals("createdate") || key.equals("type")) {
            NPALogger.e("You could not use these key(sequenceno, typeseqno, createdate, type). Your key : " + key);
            return null;
        }

        // A fresh header is built on each call from the current log info, so the result reflects
        // values at call time. timesync is added because createLogHeader does not supply it here.
        NPALog log = new NPALog();
        log.createLogHeader(NPALogInfo.getInstance());

        Map<String, Object> header = log.getLogHeader();
        header.put("timesync", NPALogInfo.getInstance().isTimeSync());

        // A missing key and a null value both return null, never the text "null". Other values are
        // stringified, e.g. Boolean true gives "true".
        if (header.containsKey(key)) {
            Object object = header.get(key);
            if (object == null)
                return null;
            else
                return "" + object;
        } else
            return null;
    }


    /**
     * Description : 매니패스트의 Meta DATA 로 SystemSnapshot, Touch Event, Sensor, Internal Stage
     * 기능의 사용 여부를 확인하고 설정한다.
     * 값이 정의가 되어 있지 않다면 기본값(true)이 사용된다.
     *
     * @param context
     */
    private void setMetaDataValue(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data is read as an empty Bundle, so every switch below falls
            // back to true.
            Bundle metaData = info.metaData != null ? info.metaData : new Bundle();


            //SystemSnapshot 기능 On / Off
            boolean onOff = metaData.getBoolean("com.callalin.platform.AnalyticsSystemSnapshotOn", true);
            NPALogger.i("SystemSnapshot META DATA Setting ON : " + onOff);
            NPASystemInfo.getInstance().setSystemSnapshotOn(onOff);

            //Touch Event On / Off
            boolean touchEventOnOff = metaData.getBoolean("com.callalin.platform.AnalyticsTouchEventOn", true);
            NPALogger.i("Touch Event META DATA Setting ON : " + touchEventOnOff);
            NPADisplayEventInfo.getInstance().setTouchEventOn(touchEventOnOff);

            //Sensor log Event On / Off
            boolean sensorOnOff = metaData.getBoolean("com.callalin.platform.AnalyticsDeviceSensorOn", true);
            NPALogger.i("Sensor Event META DATA Setting ON : " + sensorOnOff);
            NPASensorInfo.getInstance().setSensorCollectionOn(sensorOnOff);

            //Internal Stage On / Off
            boolean internalStageOnOff = metaData.getBoolean("com.callalin.platform.AnalyticsInternalStageOn", true);
            NPALogger.i("Internal Stage META DATA Setting ON : " + internalStageOnOff);
            NPAInternalStage.getInstance().setInternalStageOn(internalStageOnOff);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, none of the four switches is set and each keeps its
            // current state.
            NPALogger.e("Exception in MetaData Setting : " + e.toString());
        }
    }

    private static class Singleton {
        private static final NPAnalyticsManager INSTANCE = new NPAnalyticsManager();
    }
}
