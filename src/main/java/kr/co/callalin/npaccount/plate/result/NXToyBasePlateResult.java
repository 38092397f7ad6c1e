package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;

/**
 * Response of /sdk/getBasePlate.nx: the older service menu of a group.
 */
public class NXToyBasePlateResult extends NXToyResult {
    public NXToyBasePlate result = new NXToyBasePlate();
}
