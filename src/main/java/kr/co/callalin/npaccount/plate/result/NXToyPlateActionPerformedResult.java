package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What an item of the older service menu hands to the game: its result text (the item's meta as JSON, or the
 * today item's meta).
 */
public class NXToyPlateActionPerformedResult extends NXToyResult {
    public String result;

    public NXToyPlateActionPerformedResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
