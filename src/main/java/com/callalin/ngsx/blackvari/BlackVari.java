package com.callalin.ngsx.blackvari;

/**
 * The library's holder for its native-side tables; NgsX keeps one process-wide instance and nothing on the Java
 * side reads it.
 */
public class BlackVari {
}
