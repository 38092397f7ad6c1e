package com.callalin.core.requestpostman.request;

/**
 * A request to the community server. The postman reads its answers and errors by this type.
 */
public class NXToyCommunityRequest extends NXToyRequest {
}
