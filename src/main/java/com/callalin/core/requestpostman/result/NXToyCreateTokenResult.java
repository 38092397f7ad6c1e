package com.callalin.core.requestpostman.result;

/**
 * Answer of /sdk/createNPToken.nx: the new token in result.npToken.
 */
public class NXToyCreateTokenResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String npToken;
    }
}
