package com.callalin.core.requestpostman.request;

/**
 * A request to the InSign account service; its error answers are parsed whole into the result class. The postman reads its answers and errors by this type.
 */
public class NXToyIASRequest extends NXToyRequest {
}
