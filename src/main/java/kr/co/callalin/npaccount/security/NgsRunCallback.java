/*
 * Adapts a PolicyValidationCallback to NgsX.RunCallbackListener. Like the init adapter, it
 * forwards isFinished, trId and detail in that order and ignores the policies array.
 */
package kr.co.callalin.npaccount.security;

import com.callalin.ngsx.NgsX;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

import callback.PolicyValidationCallback;

/**
 * @hide
 */
public final class NgsRunCallback implements NgsX.RunCallbackListener {

    public final PolicyValidationCallback callback;

    public NgsRunCallback(PolicyValidationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCallback(boolean isFinished, @NotNull String trId, @NotNull String detail, @Nullable JSONArray policies) {
        callback.invoke(isFinished, trId, detail);
    }
}
