package com.callalin.core.requestpostman.request;

import java.util.Map;

/**
 * Adds the headers every request of a postman carries to a request's own headers, when Volley
 * reads them.
 */
public interface RequestHeaderDecorator {
    Map<String, String> decorate(Map<String, String> requestHeader);
}
