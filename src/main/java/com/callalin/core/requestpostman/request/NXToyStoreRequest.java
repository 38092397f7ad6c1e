package com.callalin.core.requestpostman.request;

/**
 * A request to the store server. The postman reads its answers and errors by this type.
 */
public class NXToyStoreRequest extends NXToyRequest {
}
