/*
 * Receives a remote SDP offer for a subscribed stream, owns the peer-connection client that plays
 * it, and tears that client down on unsubscribe. For the streaming plugin, receiveOffer first
 * builds a fresh connection config and client from the shared data store, then applies the offer
 * on the shared executor; for any other type it applies the offer to the pcClient already held.
 * unsubscribe releases the renderer, then the data channel, then the peer connection, and
 * startAudioDetection polls stats on a background thread until this subscriber leaves the store's
 * subscriber list.
 */
package io.lorralor.sdk.mtk_client_rtc;

import io.lorralor.sdk.mtk_client_rtc.Util.Log;

import java.util.ArrayList;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class MTKSubscriber extends MTKPerson  {

    /**
     * Cleared by unsubscribe; nothing in this class sets it true.
     */
    public boolean streamState;
    protected String userName;
    public String role;
    protected long mountpointId;

    boolean enableDataChannel;
    PeerConnection.RTCConfiguration rtcConfig;

    @Override
    protected void receiveOffer(JSONObject data, String sdp, boolean audioSend, boolean videoSend, String type) {

        Log.d("\n[SDP Check Remote]: \nUser: " + this.userName + "\nSDP: " + sdp);

        // Only the streaming plugin builds a new client here; for any other type the existing
        // pcClient is reused, so it must already be non-null when the executor task runs.
        if (type.equals("janus.plugin.streaming")) {
            ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
            {
                Log.d("USING STUN by subscriber: " + MTKDataStore.getInstance().stunUri);
                // The ICE server list holds just the one STUN entry taken from the data store.
                iceServers.add(PeerConnection.IceServer.builder(MTKDataStore.getInstance().stunUri).createIceServer());
            }
            rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

            // The data channel is requested only for camera streams; any other video type gets a
            // client without one.
            enableDataChannel = this.videoType == StreamVideoType.camera;
            Log.d("enableDataChannel check : " + enableDataChannel);

            this.pcClient = new MTKPeerConnectionClient(
                    MTKDataStore.getInstance().context,
                    MTKDataStore.getInstance().pcFactory,
                    this.rtcConfig,
                    MTKDataStore.getInstance().mainSession,
                    this.enableDataChannel) {
            };
        }

        MediaConstraints mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveAudio", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveVideo", "true"));

        // The offer is applied on the shared executor rather than the calling thread, so this
        // method returns before the remote description is set.
        MTKVideoChatClient.executor.execute(() -> {
            this.pcClient.peerConnection.setRemoteDescription(new SdpObserver() {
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
                    },
                    new SessionDescription(SessionDescription.Type.OFFER, sdp));
        });
    }

    public void unsubscribe() {
        this.streamState = false;

        releaseRenderer();

        if (this.pcClient != null) {
            if (this.pcClient.dataChannel != null) {
                // The observer is unregistered before dispose so no further callbacks are routed
                // to it once the channel is freed.
                this.pcClient.dataChannel.unregisterObserver();
                this.pcClient.dataChannel.dispose();
                this.pcClient.dataChannel = null;
            }
            if (this.pcClient.peerConnection != null) {
                // close ends the connection before dispose frees it; nulling each field makes a
                // second unsubscribe skip these steps.
                this.pcClient.peerConnection.close();
                this.pcClient.peerConnection.dispose();
                this.pcClient.peerConnection = null;
            }
            this.pcClient = null;
        }
    }


    public void startAudioDetection() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Poll stats while this subscriber is still registered
                    while (MTKDataStore.getInstance().subscribers != null && MTKDataStore.getInstance().subscribers.contains(MTKSubscriber.this)) {
                        // pcClient is read again on every pass because unsubscribe may null it
                        // between polls.
                        if (pcClient != null && pcClient.peerConnection != null) {
                            pcClient.peerConnection.getStats(new RTCStatsCollectorCallback() {
                                @Override
                                public void onStatsDelivered(RTCStatsReport rtcStatsReport) {
                                }
                            });
                        }
                        // The loop runs about twice a second; an interrupt during the sleep ends
                        // the loop and the thread.
                        Thread.sleep(500);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
