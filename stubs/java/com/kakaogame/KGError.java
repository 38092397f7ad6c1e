// Stand-in for the Kakao Game SDK (com.kakaogame), which is not served: only the members the SDK calls.
package com.kakaogame;

/** Result codes. */
public class KGError {
    public static final int SUCCESS = 200;
    public static final int NOT_AUTHORIZED = 401;
    public static final int CANCELED = 9001;
}
