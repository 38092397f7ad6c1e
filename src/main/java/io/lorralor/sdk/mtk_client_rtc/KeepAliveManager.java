/*
 * Sends periodic keep-alive messages over a WebSocket for either a video chat session or a text
 * room participant, picked by whether purpose ends with "video". startKeepAliveTask starts a Timer
 * that fires at once and then every 2000 ms, each run handing the socket and session id to
 * MTKTransactionUtil.sendKeepAlive.
 */
package io.lorralor.sdk.mtk_client_rtc;

import io.lorralor.sdk.mtk_client_rtc.Util.Log;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.WebSocket;

public class KeepAliveManager <T> {
    private Timer timer;
    private String purpose;
    private WebSocket socket;
    private MTKVideoChatSession session;
    private MTKTextRoomParticipant sessionT;

    KeepAliveManager(WebSocket socket, MTKVideoChatSession session, String purpose){
        this.socket = socket;
        this.purpose = purpose;
        this.session = session;
    }

    KeepAliveManager(WebSocket socket, MTKTextRoomParticipant session, String purpose){
        this.socket = socket;
        this.purpose = purpose;
        this.sessionT = session;
    }

    public void startKeepAliveTask(){

        Log.d("Start keepAlive call for janus "+purpose);
        timer = new Timer();
        // Purpose must match the constructor used: a "video" suffix reads session, anything else
        // reads sessionT.
        if(purpose.endsWith("video")){
            // The long id is captured now, so later sessionId changes are not seen by this task.
            timer.schedule(new CustomTimer(session.sessionId),0,2000);
        }else {
            timer.schedule(new CustomTimer(sessionT.sessionId),0,2000);
        }
    }


    public void stopKeepAliveTask(){
       if(timer != null) {
           Log.i("Stopping keepalive call for " + purpose);
           timer.cancel();
           timer.purge();
           timer = null;
           // Drops this manager from the shared MTKDataStore map, keyed by purpose.
           MTKDataStore.getInstance().keepAliveManagers.remove(purpose);
       }

    }

    /**
     * Unlike stopKeepAliveTask, leaves the MTKDataStore entry in place.
     */
    public void stopTimer(){
        if(timer != null) {
            Log.i("Stopping keepalive Timer for " + purpose);
            timer.cancel();
            timer.purge();
            timer = null;

        }

    }

    class CustomTimer extends TimerTask {

       private long session ;

        public CustomTimer(long session){
            this.session = session;
        }

        @Override
        public void run() {
            Log.v("("+purpose+") ################## KeepAlive ##################");
            MTKTransactionUtil.sendKeepAlive(socket, session);
        }
    }

}
