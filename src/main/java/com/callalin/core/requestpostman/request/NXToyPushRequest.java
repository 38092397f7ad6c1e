package com.callalin.core.requestpostman.request;

/**
 * A request to the push server. The postman reads its answers and errors by this type.
 */
public class NXToyPushRequest extends NXToyRequest {
}
