package com.callalin.patcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import example.ExampleHost;
import example.PatcherEngine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The patcher bridge as the game engine drives it (JavaNXPatcher, whose results go to the engine's native side),
 * against the patch servers of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialPatcherTest {
    private static final String APP = "patch-test-game";
    private static final byte[] INTRO = "Welcome".getBytes(StandardCharsets.UTF_8);
    private static final byte[] TEXTURES = new byte[5000];

    private ExampleHost host;
    private JavaNXPatcher patcher;
    private File root;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        PatcherEngine.takeLines();
        root = new File(host.activity.getFilesDir(), "patches");
        patcher = new JavaNXPatcher();
        configure(APP);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void configure(String appId) {
        patcher.setConfig(false, appId, true, "", "", "", root.getPath(), false, "", "", 0, 1f, true, "");
    }

    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    private String checkResource(boolean verify, String... groups) {
        patcher.checkResource(host.activity, groups, verify);
        return last(PatcherEngine.until("CheckResourceResult"));
    }

    private String download() {
        patcher.startDownload(host.activity);
        return last(PatcherEngine.until("NewOnComplete"));
    }

    @Test
    public void theGroupsPatchIsCheckedStoppedResumedAndInPlace() throws IOException {
        host.server.putPatchFile(APP, "default", "intro.txt", INTRO);
        host.server.putPatchFile(APP, "hd", "textures.bin", TEXTURES);

        patcher.init(host.activity);
        assertEquals("PatcherInitResult 1 0 null", last(PatcherEngine.until("PatcherInitResult")));
        // sizes (total, then the files to fetch), patch status 1 (a patch is needed), the groups, target version 2
        assertEquals("CheckResourceResult 5007 0 2 0 5007 0 2 0 1 [default:1,hd:1] 2 0 null", checkResource(false, "hd"));

        // stopped while the first file is on its way: it stops after that file
        PatcherEngine.startAndStopAtTheFirstFile(host, () -> patcher.startDownload(host.activity), () -> patcher.stopDownload(host.activity));
        List<String> stopped = PatcherEngine.until("NewOnComplete");
        assertEquals("NewOnComplete [intro.txt] 1 0 null", last(stopped));
        assertTrue(stopped.contains("NewOnFileDownloaded intro.txt " + new File(root, "default/intro.txt")));
        patcher.resumeDownload(host.activity);
        List<String> resumed = PatcherEngine.until("NewOnComplete");

        assertEquals("NewOnComplete [textures.bin] 0 0 null", last(resumed));
        assertTrue(resumed.contains("NewOnFileDownloaded textures.bin " + new File(root, "hd/textures.bin")));
        assertArrayEquals(INTRO, Files.readAllBytes(new File(root, "default/intro.txt").toPath()));
        assertArrayEquals(TEXTURES, Files.readAllBytes(new File(root, "hd/textures.bin").toPath()));
        assertEquals("CheckResourceResult 5007 5007 2 2 0 0 0 0 0 null 2 0 null", checkResource(true, "hd"));
    }

    @Test
    public void onlyChangedOrBrokenFilesAreFetchedAndOnlyAVerifyFindsABrokenOne() throws IOException {
        host.server.putPatchFile(APP, "default", "intro.txt", INTRO);
        host.server.putPatchFile(APP, "hd", "textures.bin", TEXTURES);
        // the default group alone: the group hd is not fetched
        assertEquals("CheckResourceResult 7 0 1 0 7 0 1 0 1 [default:1] 2 0 null", checkResource(false));
        assertEquals("NewOnComplete [intro.txt] 0 0 null", download());
        assertTrue(!new File(root, "hd/textures.bin").exists());

        // a new patch with one more file: only that one is fetched
        host.server.putPatchFile(APP, "default", "news.txt", "News".getBytes(StandardCharsets.UTF_8));
        patcher.checkPatchVersion(host.activity, null);
        assertEquals("CheckPatchVersionResult 1 0 null", last(PatcherEngine.until("CheckPatchVersionResult")));
        checkResource(false);
        assertEquals("NewOnComplete [news.txt] 0 0 null", download());
        patcher.checkPatchVersion(host.activity, null);
        assertEquals("CheckPatchVersionResult 0 0 null", last(PatcherEngine.until("CheckPatchVersionResult")));

        // a file broken on the device with its size kept passes the quick check; a verify fetches it again
        Files.write(new File(root, "default/intro.txt").toPath(), "Welcomx".getBytes(StandardCharsets.UTF_8));
        assertEquals("CheckResourceResult 11 11 2 2 0 0 0 0 0 null 3 0 null", checkResource(false));
        assertEquals("CheckResourceResult 11 4 2 1 7 0 1 0 1 [default:1] 3 0 null", checkResource(true));
        assertEquals("NewOnComplete [intro.txt] 0 0 null", download());
        assertArrayEquals(INTRO, Files.readAllBytes(new File(root, "default/intro.txt").toPath()));

        // a validation finds a broken file and removes it
        Files.write(new File(root, "default/intro.txt").toPath(), "Welcomx".getBytes(StandardCharsets.UTF_8));
        patcher.validateResource(host.activity, false, APP, true, "", "", "", root.getPath(), false, "", "", 0, 1f, true, "");
        assertTrue(last(PatcherEngine.until("ValidateResourceResult")).startsWith("ValidateResourceResult 1004 "));
        assertTrue(!new File(root, "default/intro.txt").exists());
    }

    @Test
    public void anOldBuildTheFirstApisDownloadsAndAnUnknownAppAreReported() {
        host.server.putPatchFile(APP, "default", "intro.txt", INTRO);
        host.server.setLatestBuild(APP, 5);

        patcher.checkBuild(host.activity);
        assertEquals("CheckBuildResult 1 0 null", last(PatcherEngine.until("CheckBuildResult")));
        patcher.checkVersion(host.activity);
        assertEquals("CheckVersionOnResult 7 0 1 0 7 0 1 0 1 1", last(PatcherEngine.until("CheckVersionOnResult")));
        // after a check of the first API, downloads answer through its handler
        host.server.putPatchFile(APP, "default", "news.txt", INTRO);
        patcher.checkVersion(host.activity);
        PatcherEngine.until("CheckVersionOnResult");
        PatcherEngine.startAndStopAtTheFirstFile(host, () -> patcher.startDownload(host.activity), () -> patcher.stopDownload(host.activity));
        assertEquals("DownloadOnStop", last(PatcherEngine.until("DownloadOnStop")));
        patcher.resumeDownload(host.activity);
        assertEquals("DownloadOnComplete [news.txt]", last(PatcherEngine.until("DownloadOnComplete")));

        configure("unknown-game");
        patcher.init(host.activity);
        assertTrue(last(PatcherEngine.until("PatcherInitResult")).startsWith("PatcherInitResult 0 404 "));
        patcher.checkVersion(host.activity);
        assertTrue(last(PatcherEngine.until("CheckVersionOnError")).startsWith("CheckVersionOnError 404 "));
        assertEquals(Arrays.asList("CheckResourceResult", "0", "0", "0", "0", "0", "0", "0", "0", "-1", "null", "-1", "404"),
                Arrays.asList(checkResource(false).split(" ")).subList(0, 13));
    }
}
