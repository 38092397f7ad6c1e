/*
 * Wraps an NPNgsListener as an NgsX.DetectCallbackListener. onCallback receives the finished flag,
 * trId, detail and the policy array, and its body takes no action on any of them.
 */
package kr.co.callalin.npaccount.security;

import com.callalin.ngsx.NgsX;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

import kr.co.callalin.npaccount.listener.NPNgsListener;

/**
 * @hide
 */
public final class NgsDetectCallback implements NgsX.DetectCallbackListener {

    public final NPNgsListener listener;

    public NgsDetectCallback(NPNgsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallback(boolean isFinished, @NotNull String trId, @NotNull String detail, @Nullable JSONArray policies) {

    }
}
