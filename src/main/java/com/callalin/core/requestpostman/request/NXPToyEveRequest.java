package com.callalin.core.requestpostman.request;

/**
 * A request to the Eve server. Its error answers use the Bolt keys errorCode, errorText and
 * errorDetail.
 */
public class NXPToyEveRequest extends NXToyRequest {
}
