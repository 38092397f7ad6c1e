package com.callalin.ngsx.capture;

/**
 * Handed to the native library at Init; the game asks for a capture through NgsX.Capture.
 */
public class CaptureInterface {
    /**
     * @return the number of captures taken; nothing is captured on the Java side, so 0
     */
    public int Capture() {
        return 0;
    }
}
