package example;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game engine's part in the patcher bridge: it loads its native library (here the stand-in
 * stubs/native/nxpatcher.c), which JavaNXPatcher's results go to, and reads them as lines of text.
 */
public final class PatcherEngine {
    static {
        System.loadLibrary("nxpatcher");
    }

    private PatcherEngine() {
    }

    /** The results the bridge sent since the last call, one line each, in order. */
    public static native String[] takeLines();

    /**
     * Starts a download and stops it while the patch servers hold back the first file it asks for; then lets the
     * file go, so the download stops after that file.
     */
    public static void startAndStopAtTheFirstFile(ExampleHost host, Runnable start, Runnable stop) {
        int before = fileRequests(host);
        host.server.holdPatchFiles(true);
        try {
            start.run();
            long end = System.currentTimeMillis() + 20000;
            while (fileRequests(host) == before && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            stop.run();
        } finally {
            host.server.holdPatchFiles(false);
        }
    }

    private static int fileRequests(ExampleHost host) {
        int count = 0;
        for (standin.ToyServerStandIn.Received request : host.server.received()) {
            if (request.path.startsWith("/static.patch.example/") && request.path.contains("/patch/")
                    && !request.path.endsWith("/manifest.json")) count++;
        }
        return count;
    }

    /** Runs the main looper until a result whose line starts with the name has come; returns the lines until then. */
    public static List<String> until(String name) {
        List<String> lines = new ArrayList<>();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : takeLines()) {
                lines.add(line);
                if (line.equals(name) || line.startsWith(name + " ")) {
                    lines.addAll(Arrays.asList(takeLines()));
                    return lines;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no " + name + " within 20 s; came: " + lines);
    }
}
