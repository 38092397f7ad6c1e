package example;

/**
 * The game engine's part in the in-app web bridge: it loads its native library (here the stand-in
 * stubs/native/gsweb.c) and reads what the SDK sent to its listener pointers.
 */
public final class EngineStandIn {
    static {
        System.loadLibrary("gsweb");
    }

    private EngineStandIn() {
    }

    public static void load() {
    }

    public static native String lastResult(long listenerPtr);

    public static native boolean finalized(long listenerPtr);
}
