/*
 * Represents one participant of a textroom that exchanges JSON signals over a WebRTC data channel.
 * The constructor picks either the camera or the screen-sharing set of publisher, mountpoints and
 * sessions from the shared MTKDataStore. receiveOffer builds the peer connection client with a
 * single STUN server and applies the remote offer on the shared executor. leaveTextRoom builds a
 * leave request and hands it to sendTextroomSignal, which writes through pcClient; within this
 * class pcClient is assigned only in receiveOffer.
 */
package io.lorralor.sdk.mtk_client_rtc;

import io.lorralor.sdk.mtk_client_rtc.Util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class MTKTextRoomParticipant extends MTKPerson {

    private static final String TAG = MTKSubscriber.class.getSimpleName();

    protected long    sessionId;
    protected String  userName;
    protected String  videoType;
    protected WebSocket janus;
    protected String mountpoints;
    protected MTKPublisher masterPublisher;
    protected MTKVideoChatSession masterSession;
    protected MTKVideoChatSession textRoomSession;

    public MTKTextRoomParticipant(WebSocket janus, String videoType) {
        this.janus     = janus;
        this.videoType = videoType;
        // Only the exact, case-sensitive string "camera" selects the camera state; any other value
        // picks the screen-sharing counterparts, and a null videoType throws NullPointerException
        // here.
        this.masterPublisher = videoType.equals("camera") ?  MTKDataStore.getInstance().mainPublisher : MTKDataStore.getInstance().screenSharingPublisher;
        this.mountpoints = videoType.equals("camera") ?  MTKDataStore.getInstance().mountpoints : MTKDataStore.getInstance().mountpoints_SS;
        this.textRoomSession = videoType.equals("camera") ?  MTKDataStore.getInstance().textRoomSession : MTKDataStore.getInstance().textRoomSession_SS;
        this.masterSession = videoType.equals("camera") ? MTKDataStore.getInstance().mainSession : MTKDataStore.getInstance().subSession;
    }

    /**
     * The username is userId, then "@", then type, so userId "u1" with type "camera" gives
     * "u1@camera". The room always comes from the data store's textRoomId, not from this instance.
     */
    void leaveTextRoom(String type) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("janus",MTKTransactionType.message.name());
            jsonObject.put("textroom","leave");
            jsonObject.put("room", MTKDataStore.getInstance().textRoomId);
            jsonObject.put("username", MTKDataStore.getInstance().userId + "@" + type);
            jsonObject.put("transaction", createTransactionId());

            // toString(4) indents by four spaces for the log only; sendTextroomSignal serialises
            // the object again in compact form.
            Log.d("leaving textroom...\n" + jsonObject.toString(4));
            sendTextroomSignal(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendTextroomSignal(JSONObject jsonObject) {
        // getBytes() encodes with the platform default charset, and the false flag sends the
        // buffer as a text message rather than binary.
        ByteBuffer buf = ByteBuffer.wrap(jsonObject.toString().getBytes());
        pcClient.dataChannel.send(new DataChannel.Buffer(buf, false));
    }

    @Override
    protected void receiveOffer(final JSONObject data, final String sdp, boolean audioSend, boolean videoSend, String type) {

        ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
        Log.i("USING STUN by textroom: " + MTKDataStore.getInstance().stunUri);
        // Only this one STUN entry is configured, so the ICE server list has a single element.
        PeerConnection.IceServer stun = PeerConnection.IceServer.builder(MTKDataStore.getInstance().stunUri).createIceServer();
        iceServers.add(stun);
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        pcClient = new MTKPeerConnectionClient(MTKDataStore.getInstance().context, MTKDataStore.getInstance().pcFactory, rtcConfig, masterSession, true, janus,videoType, this, masterPublisher, mountpoints) {
        };
        pcClient.peerConnection.getStats(new RTCStatsCollectorCallback() {
            @Override
            public void onStatsDelivered(RTCStatsReport report) {
            }
        });

        MediaConstraints sdpMediaConstraints = new MediaConstraints();
        // The remote description is applied on MTKVideoChatClient's executor, so receiveOffer
        // returns before the offer is set. The observer's callbacks take no action, and no answer
        // is created here.
        MTKVideoChatClient.executor.execute(() -> {
            pcClient.peerConnection.setRemoteDescription(new SdpObserver() {
                                                             @Override
                                                             public void onCreateSuccess(SessionDescription sessionDescription) {
                                                                 }

                                                             @Override
                                                             public void onSetSuccess() {
                                                                 }

                                                             @Override
                                                             public void onCreateFailure(String s) {
                                                                 }

                                                             @Override
                                                             public void onSetFailure(String s) {
                                                                 }
                                                         }
                    , new SessionDescription(SessionDescription.Type.OFFER, sdp));
        });

    }

    /**
     * Builds a 12-character id, each character drawn uniformly from the 62-symbol alphabet.
     * Math.random() is below 1, so the index stays in 0..61. For example, 0.5 × 62 = 31 floors to
     * index 31, which is 'f'.
     */
    private static String createTransactionId() {
        String text = "";
        String possible = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

        for (int i = 0; i < 12; i++) {
            int index = (int)Math.floor(Math.random() * possible.length());
            text += possible.substring(index, index + 1);
        }

        return text;
    }


}
