package com.callalin.core.util;

/**
 * Told when the Bolt server's firewall blocked a request (NXToyErrorCode.TOYSERVER_WAF_IP_BLOCK).
 */
public interface NXWAFErrorObserver {
    void onWafError(int errorCode);
}
