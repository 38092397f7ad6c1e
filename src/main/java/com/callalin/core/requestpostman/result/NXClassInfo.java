package com.callalin.core.requestpostman.result;

import com.callalin.core.util.NXJsonUtil;

/**
 * Base of the "result" objects inside server answers; prints itself as JSON.
 */
public class NXClassInfo {
    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
