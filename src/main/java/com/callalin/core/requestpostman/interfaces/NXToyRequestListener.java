package com.callalin.core.requestpostman.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives the result of a request posted through NXToyRequestPostman.postRequest.
 */
public interface NXToyRequestListener {
    void onComplete(NXToyResult result);
}
