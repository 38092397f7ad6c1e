/*
 * Builds OkHttp WebSocket listeners that carry a Janus-style signalling exchange, picking one by a
 * purpose string. Each listener's onOpen stores a new session object in the MTKDataStore singleton
 * along with the transaction id of the create request it sends. Each onMessage parses the frame as
 * JSON. It first matches "transaction" against stored transaction data to handle create and attach
 * success replies. It then uses "sender" as a plugin handle id to route trickle, hangup, webrtcup,
 * jsep and plugindata events to publisher, subscriber or text room participant objects. The order
 * of steps is create reply, then session id and keep-alive task, then attach, then handle id and
 * join or setup; client state changes and errors reach coreListener, often posted to the main
 * looper.
 */
package io.lorralor.sdk.mtk_client_rtc;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import io.lorralor.sdk.mtk_client_rtc.Util.Log;
import io.lorralor.sdk.mtk_client_rtc.Util.MTKError;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.webrtc.IceCandidate;

/**
 * Holds one OkHttp listener chosen once at construction; all signalling state it touches lives in
 * MTKDataStore, not in this object.
 */
public class MTKWebSocketListener {
    /**
     * Stays null for "screen_video" and for any purpose string the constructor does not recognise,
     * so getListener can return null.
     */
    private WebSocketListener webSocketListener;
    /**
     * Used only as a prefix in log lines so output from the different sockets can be told apart.
     */
    private String purpose;


    /**
     * The purpose must match exactly, case included. A null purpose throws NullPointerException on
     * the first equals call.
     */
    MTKWebSocketListener(String purpose) {
        this.purpose = purpose;
        if (purpose.equals("camera_video")) {
            webSocketListener = this.videoWebSocketListener();
        } else if (purpose.equals("camera_text")) {
            webSocketListener = this.cameraTextWebSocketListener();
        } else if (purpose.equals("screen_video")) {
            // screen_video 는 별도의 listener 를 두지 않음
        } else if (purpose.equals("screen_text")) {
            webSocketListener = this.screenTextWebSocketListener();
        }
    }

    /**
     * Returns the instance built in the constructor, so repeated calls hand out the same listener
     * object.
     */
    public WebSocketListener getListener() {
        return this.webSocketListener;
    }

    /**
     * Handles the video socket for both the main and the sub session. Its create branch checks
     * mainSession and subSession, and its attach branch serves the main and screen sharing
     * publishers as well as subscribers.
     */
    private WebSocketListener videoWebSocketListener() {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {

                // A second open while a main session exists sends no new create request and keeps
                // the existing session.
                if (MTKDataStore.getInstance().mainSession == null) {
                    MTKDataStore.getInstance().mainSession = new MTKVideoChatSession();
                    // The transaction id returned by createSession is kept so that the later
                    // create success reply in onMessage can be matched to this session.
                    MTKDataStore.getInstance().mainSession.tempTansactionId =
                            MTKTransactionUtil.createSession(MTKDataStore.getInstance().client.janus);
                } else {
                    try {
                        // The exception is thrown and caught at once, so its only effect is a
                        // printed stack trace.
                        throw new IllegalAccessException("Main session already exists.");
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // Disconnected is reported directly on the socket thread, unlike the connected
                // state, which onMessage posts to the main looper.
                MTKDataStore.getInstance().client.coreListener.onChangedClientState
                        (MTKDataStore.getInstance().client, MTKVideoChatClient.MTKVideoChatClientState.disconnected);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                // Failure on the video socket is only logged; no state change or error callback
                // reaches the client, unlike in the two text listeners.
                Log.e("[" + purpose + "] onFailure() Vid : " + t.getMessage());
                if (response != null) {
                    // OkHttp passes a null response when the failure happens before any HTTP
                    // response arrived.
                    Log.e("[failure reaion]: " + response.toString());
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Locks on this anonymous listener instance, so onMessage calls on this listener
                // run one at a time, while the text listeners use their own locks.
                synchronized (this) {
                    // Any exception thrown below, including JSONException from a missing key,
                    // lands in the catch at the end and only prints, so the rest of that message
                    // is skipped.
                    try {
                        /* json 형식의 text String 을 JSONObject message 로 변환. */
                        JSONObject message = new JSONObject(text);

                        // Ack replies go to the verbose log and every other frame goes to the
                        // debug log.
                        if (message.has("janus") && message.getString("janus").equals("ack")) {
                            Log.v("websocket protocol receive : " + text);
                        } else {
                            Log.d("websocket protocol receive : " + text);
                        }

                        // Stays null when the frame has no "data" key; the create and attach
                        // branches read the new id from it with getLong("id").
                        JSONObject data = null;
                        if (message.has("data")) {
                            data = message.getJSONObject("data");
                        }

                        // A frame without a "janus" key throws here and is dropped through the
                        // catch.
                        String janusMessageType = message.getString("janus");

                        // Transaction handling runs first and the sender handling below runs
                        // afterwards on the same frame, so one message can take both paths.
                        if (message.has("transaction")) {

                            String transactionId = message.getString("transaction");
                            // A null result means the transaction id is unknown to
                            // MTKTransactionUtil, and the whole reply block is skipped.
                            JSONObject transactionData = MTKTransactionUtil.getTransactionData(transactionId);

                            // Two types drive the branches: type is the "janus" field of the
                            // stored request, janusMessageType is that of the incoming reply.
                            if (transactionData != null) {
                                /* 상대측에서 답장이 왔을 때, transation 에 해당하는 동작 */
                                String type = transactionData.getString("janus");

                                /* JanusMessageType_ack */
                                if (janusMessageType.equals(MTKTransactionType.ack.name())) {
                                    // Only an ack removes the stored transaction here; a success
                                    // reply leaves it stored. The ack never enters the branches
                                    // below, since they need a success reply or a stored message
                                    // request.
                                    MTKTransactionUtil.removeTransaction(transactionId);
                                }

                                /* JanusMessageType_create 에 대한 reply 인 경우 */
                                if (type.equals(MTKTransactionType.create.name()) &&
                                        janusMessageType.equals(MTKTransactionType.success.name())) {
                                    // The branch is chosen by the stored request type and the
                                    // reply type. Only a success reply to a create request enters
                                    // it and posts the connected state, including one that
                                    // matches neither session below.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        // Posting to the main looper makes the connected callback
                                        // run on the Android main thread instead of the OkHttp
                                        // thread.
                                        @Override
                                        public void run() {
                                            // Reads client when the runnable runs, not when the
                                            // message arrived.
                                            MTKDataStore.getInstance().client.coreListener.onChangedClientState
                                                    (MTKDataStore.getInstance().client, MTKVideoChatClient.MTKVideoChatClientState.connected);
                                        }
                                    });

                                    // The main session is tried before the sub session by
                                    // comparing each stored create transaction id with the
                                    // reply's. For example, a main tempTansactionId of "t1" and a
                                    // reply transaction "t1" set the main session id and never
                                    // look at the sub session.
                                    if ((MTKDataStore.getInstance().mainSession != null) && MTKDataStore.getInstance().mainSession.tempTansactionId.equals(transactionId)) {
                                        // The "id" inside data is the server-assigned session id
                                        // used for all later requests on this session.
                                        MTKDataStore.getInstance().mainSession.sessionId = data.getLong("id");
                                        // Keep-alive managers are keyed by purpose, so put
                                        // replaces any earlier "camera_video" manager before the
                                        // new one is started on the next line.
                                        MTKDataStore.getInstance().keepAliveManagers.put("camera_video", new KeepAliveManager<>(MTKDataStore.getInstance().client.janus, MTKDataStore.getInstance().mainSession, "camera_video"));
                                        MTKDataStore.getInstance().keepAliveManagers.get("camera_video").startKeepAliveTask();
                                        Log.d("set main session id : " + MTKDataStore.getInstance().mainSession.sessionId);
                                    } else if (((MTKDataStore.getInstance().subSession != null) && MTKDataStore.getInstance().subSession.tempTansactionId.equals(transactionId))) {
                                        // The same data id rule applies: the reply's id becomes
                                        // the sub session id.
                                        MTKDataStore.getInstance().subSession.sessionId = data.getLong("id");
                                        // Uses the same janus socket as the main session, only the
                                        // session object and the key differ.
                                        MTKDataStore.getInstance().keepAliveManagers.put("screen_video", new KeepAliveManager<>(MTKDataStore.getInstance().client.janus, MTKDataStore.getInstance().subSession, "screen_video"));
                                        MTKDataStore.getInstance().keepAliveManagers.get("screen_video").startKeepAliveTask();
                                        Log.d("set sub session id : " + MTKDataStore.getInstance().subSession.sessionId);
                                    }
                                } else if (type.equals(MTKTransactionType.attach.name()) &&
                                        janusMessageType.equals(MTKTransactionType.success.name())) {

                                    /* Publisher/Subscriber 구분 */
                                    if (MTKUtil.isPublisherTransaction(transactionId)) {
                                        // The main publisher is checked before the screen sharing
                                        // publisher. The reply id becomes its plugin handle id,
                                        // and joinPublisher is called only after that id is set.
                                        if (MTKDataStore.getInstance().mainPublisher.tempTransactionId.equals(transactionId)) {
                                            MTKDataStore.getInstance().mainPublisher.handleId = data.getLong("id");
                                            MTKDataStore.getInstance().mainPublisher.joinPublisher();
                                            // The text room socket is built only after the camera
                                            // publisher has attached and started joining, which
                                            // ties text room setup to this step.
                                            MTKDataStore.getInstance().client.textroomSocketBuild();
                                        } else if (MTKDataStore.getInstance().screenSharingPublisher.tempTransactionId.equals(transactionId)) {
                                            // The screen sharing publisher joins with its new
                                            // handle id but triggers no text socket build here.
                                            MTKDataStore.getInstance().screenSharingPublisher.handleId = data.getLong("id");
                                            MTKDataStore.getInstance().screenSharingPublisher.joinPublisher();
                                        }
                                    } else {
                                        // Any attach transaction not recognised as a publisher's
                                        // is treated as a subscriber's, found by its transaction
                                        // id.
                                        MTKSubscriber findSubscriber = MTKUtil.getSubscriberFromTransactionId(transactionId);
                                        findSubscriber.handleId = data.getLong("id");
                                        // Watching the mountpoint needs the handle id just stored,
                                        // so the assignment must come first.
                                        MTKTransactionUtil.watchMountpoint(MTKDataStore.getInstance().client.janus, findSubscriber.mountpointId, findSubscriber.handleId);
                                    }
                                }
                            }

                        }

                        /* message 안 sender 유무 확인 후 sender 값을 리턴받아 handleId 변수에 할당 */
                        if (message.has("sender")) {
                            // "sender" is the plugin handle id the event concerns; all lookups
                            // below go through it.
                            Long handleId = message.getLong("sender");

                            /* 리턴받은 handleId 를 가지고 publisher 에 해당하는 publisher/subscriber 가 있는지 확인 */
                            MTKPerson view;
                            // Publisher handles are checked first, otherwise the handle is looked
                            // up among subscribers. The resulting view serves the trickle,
                            // webrtcup and jsep branches.
                            if (MTKUtil.isPublisherFromHandleId(handleId)) {
                                view = MTKUtil.getPublisherFromHandleId(handleId);
                            } else {
                                view = MTKUtil.getSubscriberFromHandleId(handleId);
                            }

                            /* pc negotiation */

                            /* janus 에서 전달하는 trickle 형식의 message 를 iceCandidate 로 파싱 */
                            if (janusMessageType.equals("trickle")) {
                                // Janus trickle events carry the candidate as an object with
                                // sdpMid, sdpMLineIndex and candidate fields.
                                JSONObject candidate = message.getJSONObject("candidate");
                                // Argument order follows the WebRTC IceCandidate constructor:
                                // media id, m-line index, then the SDP candidate string.
                                IceCandidate iceCandidate = new IceCandidate(
                                        candidate.getString("sdpMid"),
                                        candidate.getInt("sdpMLineIndex"),
                                        candidate.getString("candidate"));
                                // Hands the parsed candidate to the matching publisher or
                                // subscriber, which owns the peer connection.
                                view.addIceCandidate(iceCandidate);

                                /* 파싱한 IceCandidate 를 해당 PeerConnection 에 addIceCandidate */
                            }
                            /* subscriber 가 제거됨 */
                            else if (janusMessageType.equals("hangup")) {

                                // A hangup with reason "ICE failed" reports IceFailed on the
                                // socket thread and returns at once, so subscriber removal and the
                                // jsep and plugindata steps below are skipped for that frame.
                                if (message.has("reason") && message.getString("reason").equals("ICE failed")) {
                                    /* fill out Error details for listener */
                                    MTKDataStore.getInstance().client.coreListener.onError(MTKDataStore.getInstance().client, new MTKError(MTKError.ErrorCode.IceFailed));
                                    return;
                                }

                                // Other hangups are looked up among subscribers only; when none
                                // matches, nothing happens here.
                                MTKSubscriber subscriber = MTKUtil.getSubscriberFromHandleId(handleId);

                                if (subscriber != null) {
                                    /* 웹소켓 listener 들은 background thread 에서 동작하기 때문에 해당 동작들을 main thread 에서 수행할 수 있게 끔 핸들러 생성 */
                                    new Handler(Looper.getMainLooper()).post(() -> {

                                        // Runs later on the main thread, so client is checked
                                        // again at that time.
                                        if (MTKDataStore.getInstance().client != null) {
                                            // Observers get no removed-stream callback, but they
                                            // are still unsubscribed and removed from the list
                                            // like any other subscriber.
                                            if (!subscriber.role.equals("observer")) {
                                                MTKDataStore.getInstance().client.optionalListener.onRemovedStreamOfSubscriber(MTKDataStore.getInstance().client, subscriber);
                                            }
                                            subscriber.unsubscribe();
                                            // Removal happens after unsubscribe, so the count
                                            // check below sees the list without this subscriber.
                                            MTKDataStore.getInstance().subscribers.remove(subscriber);

                                            // When MTKUtil.equalObserverCountAndSubscriberCount()
                                            // reports true after the removal, a recording stop
                                            // configure request is sent for the main publisher's
                                            // handle.
                                            if ((MTKDataStore.getInstance().subscribers != null) && MTKUtil.equalObserverCountAndSubscriberCount()) {
                                                // For "thinker_app" the request is sent only when
                                                // client, janus, mainPublisher and its session all
                                                // exist; for "apptest_sdk" it is sent without these
                                                // checks; other baseFeature values send nothing.
                                                if (MTKDataStore.getInstance().baseFeature.equals("thinker_app")) {
                                                    if ((MTKDataStore.getInstance().client != null) && (MTKDataStore.getInstance().client.janus != null)) {
                                                        if ((MTKDataStore.getInstance().mainPublisher != null) && MTKDataStore.getInstance().mainPublisher.session != null) {
                                                            MTKTransactionUtil.requestConfigureForRecordingStop(MTKDataStore.getInstance().client.janus, MTKDataStore.getInstance().mainPublisher.session, MTKDataStore.getInstance().mainPublisher.handleId);
                                                        }
                                                    }
                                                } else if (MTKDataStore.getInstance().baseFeature.equals("apptest_sdk")) {
                                                    // Uses the main publisher's session and handle id,
                                                    // the same as in the "thinker_app" branch.
                                                    MTKTransactionUtil.requestConfigureForRecordingStop(MTKDataStore.getInstance().client.janus, MTKDataStore.getInstance().mainPublisher.session, MTKDataStore.getInstance().mainPublisher.handleId);
                                                }
                                            }
                                        }
                                    });

                                }
                            } else if (janusMessageType.equals("webrtcup")) {
                                // Webrtcup for the screen sharing publisher's handle starts the
                                // client's screen share setup; the boxed sender is compared by its
                                // long value.
                                if ((MTKDataStore.getInstance().screenSharingPublisher != null) && MTKDataStore.getInstance().screenSharingPublisher.handleId == handleId.longValue()) {
                                    MTKDataStore.getInstance().client.startScreenshareSetup();
                                }

                                /* camera subscriber 일 때 startAudioDetection() */
                                if (view.getClass().equals(MTKSubscriber.class) && view.videoType == MTKPerson.StreamVideoType.camera) {
                                    ((MTKSubscriber) view).startAudioDetection();
                                }
                            }

                            // Jsep is handled whatever janusMessageType is, and after the event
                            // branches above.
                            if (message.has("jsep")) {
                                /* offer 에 대한 join 처리 */
                                JSONObject jsep = message.getJSONObject("jsep");
                                // An "offer" type goes to receiveOffer with the plugin data; every
                                // other type is treated as an answer.
                                String type = jsep.getString("type");
                                if (type.equals("offer")) {

                                    // An offer without "plugindata" throws here and the offer is
                                    // dropped through the catch.
                                    JSONObject pluginData = message.getJSONObject("plugindata");
                                    JSONObject data_ = null;
                                    if (pluginData.has("data")) {
                                        data_ = pluginData.getJSONObject("data");
                                    }

                                    // The plugin name is passed on so the view knows which Janus
                                    // plugin sent the offer.
                                    String plugin = pluginData.getString("plugin");

                                    /* WebrtcClient 내부 offer 핸들체 */
                                    view.receiveOffer(data_, jsep.getString("sdp"), false, false, plugin);

                                } else {
                                    // Only the SDP string is passed for an answer; plugindata is
                                    // not read on this path.
                                    view.receiveAnswer(jsep.getString("sdp"));
                                }
                            }

                            // Plugindata is processed after jsep, so a frame carrying both first
                            // updates the session description and then the plugin state.
                            if (message.has("plugindata")) {

                                JSONObject pluginData = message.getJSONObject("plugindata");
                                if (pluginData != null) {

                                    JSONObject pluginDataContent = null;
                                    if (pluginData.has("data")) {
                                        pluginDataContent = pluginData.getJSONObject("data");
                                    }

                                    // Every plugindata event for a publisher handle goes to
                                    // joinedPublisher, whatever its content.
                                    if (MTKUtil.isPublisherFromHandleId(handleId)) {
                                        MTKUtil.getPublisherFromHandleId(handleId).joinedPublisher(pluginDataContent);
                                    }

                                    // A "leaving" key routes to the kicked check; otherwise a
                                    // destroyed room is checked.
                                    if (pluginDataContent.has("leaving")) {
                                        // Only a leave with reason "kicked" reports an error;
                                        // other leave reasons produce no callback.
                                        if (pluginDataContent.has("reason") && pluginDataContent.getString("reason").equals("kicked")) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // Built inside the runnable, so the error object is
                                                    // created on the main thread just before delivery.
                                                    MTKError _error = new MTKError(MTKError.Domain.SessionErrorDomain,
                                                            MTKError.ErrorCode.PublisherUnableToPublish.getErrorCode(),
                                                            "Publish is kicked");

                                                    // The message text "Publish is kicked" is what tells
                                                    // this case apart from the destroyed room case,
                                                    // which uses the same domain and code.
                                                    MTKDataStore.getInstance().client.coreListener.onError(MTKDataStore.getInstance().client, _error);
                                                }
                                            });
                                        }
                                    } else {
                                        // A "videoroom" value of "destroyed" reports the same
                                        // PublisherUnableToPublish code with a different message.
                                        if (pluginDataContent.has("videoroom") && pluginDataContent.getString("videoroom").equals("destroyed")) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    MTKError _error = new MTKError(MTKError.Domain.SessionErrorDomain,
                                                            MTKError.ErrorCode.PublisherUnableToPublish.getErrorCode(),
                                                            "Interview is canceled");

                                                    MTKDataStore.getInstance().client.coreListener.onError(MTKDataStore.getInstance().client, _error);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Failures are printed and swallowed, so the socket keeps delivering later
                        // frames.
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Drives the camera text room over the janusText socket: the create reply builds a
     * participant, starts its keep-alive and calls textRoomAttach; the attach reply stores the
     * handle id and sends the text room setup.
     */
    private WebSocketListener cameraTextWebSocketListener() {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {

                // Same guard as the video socket: an existing text room session is kept and no new
                // create request is sent.
                if (MTKDataStore.getInstance().textRoomSession == null) {
                    MTKDataStore.getInstance().textRoomSession = new MTKVideoChatSession();
                    // The create request goes over janusText, a socket separate from the video
                    // one, so its transaction id is matched only by this listener.
                    MTKDataStore.getInstance().textRoomSession.tempTansactionId = MTKTransactionUtil.createSession(MTKDataStore.getInstance().client.janusText);
                } else {
                    try {
                        // Thrown and caught at once, so only a stack trace is printed.
                        throw new IllegalAccessException("TextRoom session already exists.");
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // Reports disconnected on the socket thread, the same callback the video socket
                // uses.
                MTKDataStore.getInstance().client.coreListener.onChangedClientState
                        (MTKDataStore.getInstance().client, MTKVideoChatClient.MTKVideoChatClientState.disconnected);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                // Only the response is logged here; the throwable's message is not.
                if (response != null) {
                    Log.e("[" + purpose + "] onFailure() : " + response.toString());
                }

                // The error goes out only when a client exists, and it is delivered on the socket
                // thread rather than posted.
                if (MTKDataStore.getInstance().client != null) {
                    MTKError error = new MTKError(MTKError.Domain.SessionErrorDomain, MTKError.ErrorCode.SessionUnexpectedGetSessionInfoResponse.getErrorCode(), "Could not open session");
                    MTKDataStore.getInstance().client.coreListener.onError(MTKDataStore.getInstance().client, error);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // The lock is this listener instance, so text frames are serialized apart from
                // video frames.
                synchronized (this) {
                    try {
                        /* json 형식의 text String 을 JSONObject message 로 변환. */
                        JSONObject message = new JSONObject(text);

                        if (message.has("janus") && message.getString("janus").equals("ack")) {
                            // toString(4) pretty-prints the JSON with four-space indents, making
                            // each frame span several log lines.
                            Log.v("[" + purpose + "] websocket protocol receive : " + message.toString(4));
                        } else {
                            Log.d("[" + purpose + "] websocket protocol receive : " + message.toString(4));
                        }

                        // Null when there is no "data" key; the create and attach branches read
                        // "id" from it.
                        JSONObject data = null;
                        if (message.has("data")) {
                            data = message.getJSONObject("data");
                        }

                        String janusMessageType = message.getString("janus");

                        // As in the video listener, transaction replies are handled before sender
                        // events on the same frame.
                        if (message.has("transaction")) {

                            String transactionId = message.getString("transaction");
                            JSONObject transactionData = MTKTransactionUtil.getTransactionData(transactionId);

                            if (transactionData != null) {
                                /* 상대측에서 답장이 왔을 때, transation 에 해당하는 동작 */
                                String type = transactionData.getString("janus");

                                /* JanusMessageType_ack */
                                if (janusMessageType.equals(MTKTransactionType.ack.name())) {
                                    // Only an ack removes the stored transaction.
                                    MTKTransactionUtil.removeTransaction(transactionId);
                                }

                                /* JanusMessageType_create 에 대한 reply 인 경우 */
                                if (type.equals(MTKTransactionType.create.name()) &&
                                        janusMessageType.equals(MTKTransactionType.success.name())) {
                                    // The text socket's create reply also reports connected, so
                                    // the client can be told connected once per socket.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MTKDataStore.getInstance().client.coreListener.onChangedClientState
                                                    (MTKDataStore.getInstance().client, MTKVideoChatClient.MTKVideoChatClientState.connected);
                                        }
                                    });

                                    // Unlike the video listener, a create reply whose id does not
                                    // match this session's is logged as an error.
                                    if ((MTKDataStore.getInstance().textRoomSession != null) && MTKDataStore.getInstance().textRoomSession.tempTansactionId.equals(transactionId)) {
                                        // The participant is created first because the session id,
                                        // the keep-alive and the attach call all rely on it.
                                        MTKDataStore.getInstance().textRoomParticipant = new MTKTextRoomParticipant(MTKDataStore.getInstance().client.janusText, "camera");
                                        // Session and participant get the same server session id
                                        // from the reply.
                                        MTKDataStore.getInstance().textRoomSession.sessionId = data.getLong("id");
                                        MTKDataStore.getInstance().textRoomParticipant.sessionId = data.getLong("id");
                                        // The keep-alive here is built around the participant, not
                                        // the session object.
                                        MTKDataStore.getInstance().keepAliveManagers.put("camera_text", new KeepAliveManager<>(MTKDataStore.getInstance().client.janusText, MTKDataStore.getInstance().textRoomParticipant, "camera_text"));
                                        MTKDataStore.getInstance().keepAliveManagers.get("camera_text").startKeepAliveTask();

                                        // Attach is sent only after the session id and keep-alive
                                        // are set; its reply is matched below against
                                        // textRoomParticipant.tempTransactionId.
                                        MTKDataStore.getInstance().client.textRoomAttach();
                                    } else {
                                        Log.e("[" + purpose + "] textroom session create transaction is wrong");
                                    }
                                } else if (type.equals(MTKTransactionType.attach.name()) && janusMessageType.equals(MTKTransactionType.success.name())) {

                                    // The participant already exists at this point, since it is
                                    // created in the create branch before textRoomAttach is sent.
                                    if (MTKDataStore.getInstance().textRoomParticipant.tempTransactionId.equals(transactionId)) {
                                        MTKDataStore.getInstance().textRoomParticipant.handleId = data.getLong("id");
                                        // tempTransactionId is overwritten with the setup
                                        // request's transaction id, so a repeated attach reply no
                                        // longer matches.
                                        MTKDataStore.getInstance().textRoomParticipant.tempTransactionId = MTKTransactionUtil.setupTextRoom(MTKDataStore.getInstance().client.janusText, MTKDataStore.getInstance().textRoomSession, MTKDataStore.getInstance().textRoomParticipant.handleId);
                                        // The display name is the stored userName with "@textroom"
                                        // appended, for example "user1" becomes "user1@textroom".
                                        MTKDataStore.getInstance().textRoomParticipant.userName = MTKDataStore.getInstance().userName + "@textroom";
                                    } else {
                                        Log.e("[" + purpose + "] textRoom attach transaction Id is different.");
                                    }
                                } else if (type.equals(MTKTransactionType.message.name())) {
                                    // For replies to a stored message request, a textroom join's
                                    // "display" field is a string holding JSON; it is parsed and
                                    // only logged.
                                    if (message.has("textroom") && message.getString("textroom").equals("join")) {
                                        JSONObject messageData = new JSONObject(message.getString("display"));
                                        Log.d("[" + purpose + "] received textroom data: " + String.valueOf(messageData));
                                    }
                                }
                            }
                        }

                        /* message 안 sender 유무 확인 후 sender 값을 리턴받아 handleId 변수에 할당 */
                        if (message.has("sender")) {

                            // The sender handle selects which text room participant the event
                            // concerns.
                            Long handleId = message.getLong("sender");

                            // The participant is looked up through MTKUtil by handle id and is
                            // only used for an accepted offer.
                            MTKTextRoomParticipant textRoomParticipant = MTKUtil.getTextPublisherFromHandleId(handleId);

                            if (message.has("jsep")) {
                                JSONObject jsep = message.getJSONObject("jsep");
                                String type = jsep.getString("type");

                                // An offer is accepted only when its sender is the camera text
                                // participant's handle; offers from other handles and every
                                // non-offer jsep are ignored.
                                if (type.equals("offer") && (MTKDataStore.getInstance().textRoomParticipant.handleId == handleId.longValue())) {
                                    JSONObject pluginData = message.getJSONObject("plugindata");
                                    JSONObject data_ = null;
                                    if (pluginData.has("data")) {
                                        data_ = pluginData.getJSONObject("data");
                                    }

                                    // The plugin name is fixed to the text room plugin instead of
                                    // being read from plugindata.
                                    textRoomParticipant.receiveOffer(data_, jsep.getString("sdp"), false, false, "janus.plugin.textroom");
                                }

                            }

                            if (message.has("plugindata") && message.getJSONObject("plugindata") != null) {
                                JSONObject pluginData = message.getJSONObject("plugindata");

                                JSONObject pluginDataContent = null;
                                if (pluginData.has("data")) {
                                    pluginDataContent = pluginData.getJSONObject("data");
                                }
                                // Any leave event stops the "camera_text" keep-alive first,
                                // whatever the reason; a kicked reason also reports an error.
                                if (pluginDataContent.has("leaving")) {
                                    // Uses the manager registered under "camera_text" in the
                                    // create branch.
                                    MTKDataStore.getInstance().keepAliveManagers.get("camera_text").stopKeepAliveTask();

                                    if (pluginDataContent.has("reason") && pluginDataContent.getString("reason").equals("kicked")) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MTKError _error = new MTKError(MTKError.Domain.SessionErrorDomain,
                                                        MTKError.ErrorCode.PublisherUnableToPublish.getErrorCode(),
                                                        "Publish is kicked");

                                                MTKDataStore.getInstance().client.coreListener.onError(MTKDataStore.getInstance().client, _error);
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        if (janusMessageType.equals("webrtcup")) {
                            // text room 에서는 webrtcup 에 대한 동작 없음
                        }
                    } catch (Exception e) {
                        // Errors are printed and swallowed so later frames are still processed.
                        e.printStackTrace();
                    }
                }
            }
        };
    }
    /**
     * Mirrors the camera text listener for screen sharing. It uses the _SS session and participant
     * fields, the janusText_SS socket, a "screen" participant and the "screen_text" keep-alive
     * key.
     */
    private WebSocketListener screenTextWebSocketListener() {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // Unlike the other two listeners, there is no guard here: each open replaces
                // textRoomSession_SS and sends a new create request.
                MTKDataStore.getInstance().textRoomSession_SS = new MTKVideoChatSession();
                MTKDataStore.getInstance().textRoomSession_SS.tempTansactionId = MTKTransactionUtil.createSession(MTKDataStore.getInstance().client.janusText_SS);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // Reports disconnected on the socket thread like the other listeners.
                MTKDataStore.getInstance().client.coreListener.onChangedClientState
                        (MTKDataStore.getInstance().client, MTKVideoChatClient.MTKVideoChatClientState.disconnected);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                // Logs the throwable's message and, when present, the response.
                Log.e("[" + purpose + "] onFailure() : " + t.getMessage());
                if (response != null) {
                    Log.e("[failure reaion]: " + response.toString());
                }
                // The error is reported every time, with no check that client exists, using the
                // same code and message as the camera text socket.
                MTKError error = new MTKError(MTKError.Domain.SessionErrorDomain, MTKError.ErrorCode.SessionUnexpectedGetSessionInfoResponse.getErrorCode(), "Could not open session");
                MTKDataStore.getInstance().client.coreListener.onError(MTKDataStore.getInstance().client, error);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Serializes frames on this listener only.
                synchronized (this) {
                    try {
                        /* json 형식의 text String 을 JSONObject message 로 변환. */
                        JSONObject message = new JSONObject(text);

                        // Logs the raw text, not the pretty-printed form used by the camera text
                        // listener.
                        if (message.has("janus") && message.getString("janus").equals("ack")) {
                            Log.v("[" + purpose + "] websocket protocol receive : " + text);
                        } else {
                            Log.d("[" + purpose + "] websocket protocol receive : " + text);
                        }

                        JSONObject data = null;
                        if (message.has("data")) {
                            data = message.getJSONObject("data");
                        }

                        String janusMessageType = message.getString("janus");

                        if (message.has("transaction")) {

                            String transactionId = message.getString("transaction");
                            JSONObject transactionData = MTKTransactionUtil.getTransactionData(transactionId);

                            if (transactionData != null) {
                                /* 상대측에서 답장이 왔을 때, transation 에 해당하는 동작 */
                                String type = transactionData.getString("janus");

                                /* JanusMessageType_ack */
                                if (janusMessageType.equals(MTKTransactionType.ack.name())) {
                                    MTKTransactionUtil.removeTransaction(transactionId);
                                }

                                /* JanusMessageType_create 에 대한 reply 인 경우 */
                                if (type.equals(MTKTransactionType.create.name()) &&
                                        janusMessageType.equals(MTKTransactionType.success.name())) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MTKDataStore.getInstance().client.coreListener.onChangedClientState
                                                    (MTKDataStore.getInstance().client, MTKVideoChatClient.MTKVideoChatClientState.connected);
                                        }
                                    });

                                    // A create reply matches only when its transaction id equals
                                    // the one stored at onOpen.
                                    if ((MTKDataStore.getInstance().textRoomSession_SS != null) && MTKDataStore.getInstance().textRoomSession_SS.tempTansactionId.equals(transactionId)) {
                                        // The participant is created for the "screen" role on the
                                        // janusText_SS socket.
                                        MTKDataStore.getInstance().textRoomParticipant_SS = new MTKTextRoomParticipant(MTKDataStore.getInstance().client.janusText_SS, "screen");
                                        // Session and participant share the server's session id.
                                        MTKDataStore.getInstance().textRoomSession_SS.sessionId = data.getLong("id");
                                        MTKDataStore.getInstance().textRoomParticipant_SS.sessionId = data.getLong("id");
                                        // Keyed "screen_text", so it can be stopped apart from the
                                        // camera text keep-alive.
                                        MTKDataStore.getInstance().keepAliveManagers.put("screen_text", new KeepAliveManager<>(MTKDataStore.getInstance().client.janusText_SS, MTKDataStore.getInstance().textRoomParticipant_SS, "screen_text"));
                                        MTKDataStore.getInstance().keepAliveManagers.get("screen_text").startKeepAliveTask();

                                        // Attach is sent only after the session id and keep-alive
                                        // are in place.
                                        MTKDataStore.getInstance().client.textRoomAttach_SS();
                                    } else {
                                        Log.e("[" + purpose + "] textroom session create transaction is wrong");
                                    }
                                } else if (type.equals(MTKTransactionType.attach.name()) && janusMessageType.equals(MTKTransactionType.success.name())) {
                                    // The participant exists here because the create branch built
                                    // it before the attach was sent.
                                    if (MTKDataStore.getInstance().textRoomParticipant_SS.tempTransactionId.equals(transactionId)) {
                                        MTKDataStore.getInstance().textRoomParticipant_SS.handleId = data.getLong("id");
                                        // Here the display name is set before the setup request,
                                        // the reverse of the camera text listener's order.
                                        MTKDataStore.getInstance().textRoomParticipant_SS.userName = MTKDataStore.getInstance().userName + "@textroom";
                                        // tempTransactionId is overwritten with the setup
                                        // request's id, so the attach reply id no longer matches.
                                        MTKDataStore.getInstance().textRoomParticipant_SS.tempTransactionId = MTKTransactionUtil.setupTextRoom(MTKDataStore.getInstance().client.janusText_SS, MTKDataStore.getInstance().textRoomSession_SS, MTKDataStore.getInstance().textRoomParticipant_SS.handleId);
                                    } else {
                                        Log.e("[" + purpose + "] textRoom attach transaction Id is different.");
                                    }
                                } else if (type.equals(MTKTransactionType.message.name())) {
                                    if (message.has("textroom") && message.getString("textroom").equals("join")) {
                                        new JSONObject(message.getString("display"));
                                    }
                                }
                            }
                        }
                        /* message 안 sender 유무 확인 후 sender 값을 리턴받아 handleId 변수에 할당 */
                        if (message.has("sender")) {

                            // The sender handle selects which screen text participant the event
                            // concerns.
                            Long handleId = message.getLong("sender");

                            // Uses the _SS lookup, so camera text handles are not matched here.
                            MTKTextRoomParticipant textRoomParticipant = MTKUtil.getTextPublisherFromHandleId_SS(handleId);

                            if (message.has("jsep")) {
                                JSONObject jsep = message.getJSONObject("jsep");
                                String type = jsep.getString("type");

                                // An offer is accepted only when the sender is the screen text
                                // participant's handle.
                                if (type.equals("offer") && (MTKDataStore.getInstance().textRoomParticipant_SS.handleId == handleId.longValue())) {
                                    JSONObject pluginData = message.getJSONObject("plugindata");
                                    JSONObject data_ = null;
                                    if (pluginData.has("data")) {
                                        data_ = pluginData.getJSONObject("data");
                                    }

                                    // The plugin name is fixed to the text room plugin.
                                    textRoomParticipant.receiveOffer(data_, jsep.getString("sdp"), false, false, "janus.plugin.textroom");
                                }

                            }

                            // Plugindata is read after jsep on the same frame.
                            if (message.has("plugindata") && message.getJSONObject("plugindata") != null) {
                                JSONObject pluginData = message.getJSONObject("plugindata");
                                JSONObject pluginDataContent = null;
                                if (pluginData.has("data")) {
                                    pluginDataContent = pluginData.getJSONObject("data");
                                }
                                // Any leave stops the "screen_text" keep-alive before the reason
                                // is checked.
                                if (pluginDataContent.has("leaving")) {
                                    // Relies on the manager registered under "screen_text" in the
                                    // create branch.
                                    MTKDataStore.getInstance().keepAliveManagers.get("screen_text").stopKeepAliveTask();

                                    // Only a "kicked" reason reports an error, posted to the main
                                    // thread.
                                    if (pluginDataContent.has("reason") && pluginDataContent.getString("reason").equals("kicked")) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MTKError _error = new MTKError(MTKError.Domain.SessionErrorDomain,
                                                        MTKError.ErrorCode.PublisherUnableToPublish.getErrorCode(),
                                                        "Publish is kicked");

                                                MTKDataStore.getInstance().client.coreListener.onError(MTKDataStore.getInstance().client, _error);
                                            }
                                        });
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Exceptions are printed and swallowed so the socket keeps handling later
                        // frames.
                        e.printStackTrace();
                    }

                }
            }
        };
    }
}
