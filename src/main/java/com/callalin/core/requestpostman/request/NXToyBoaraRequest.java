package com.callalin.core.requestpostman.request;

/**
 * A request to the Boara server; its answers name the code and message keys code and message. The postman reads its answers and errors by this type.
 */
public class NXToyBoaraRequest extends NXToyRequest {
}
