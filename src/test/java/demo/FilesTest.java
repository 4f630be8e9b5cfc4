/*
 * Robolectric tests that drive the bridge's file calls against the local app server from
 * TestSupport. They check both the files left on disk under HttpUtils.downloadPath and the
 * callback scripts recorded in ConchJNI.scripts. Every test calls launch first, which creates
 * MainActivity and clears the recorded scripts, so each script list starts empty. Downloads and
 * callbacks arrive asynchronously, so assertions wait through waitFor or awaitCallback, which keep
 * running the main looper until the script shows up.
 */
package demo;

import static demo.TestSupport.awaitCallback;
import static demo.TestSupport.callback;
import static demo.TestSupport.launch;
import static demo.TestSupport.server;
import static demo.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import layaair.game.browser.ConchJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.HttpUtils;

/** File jobs: downloadFiles, course zips, moveFile, isFileExistInApp. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Start of every callback script the bridge sends; tests append the method and argument, so CB
     * + "moveFile\",true)" matches conch.callBack("demo.JSBridge","moveFile",true).
     */
    private static final String CB = "conch.callBack(\"demo.JSBridge\",\"";

    /**
     * Builds an in-memory zip with one entry whose content is the UTF-8 bytes of its own name, so
     * an extracted file can be checked against its path. A name such as "../evil.txt" gives an
     * entry that points outside the target folder.
     */
    private static byte[] zip(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray because closing writes the zip's central
        // directory; without it the archive would be incomplete.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes(UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * The id and url are pasted into the JSON unescaped with a fixed hash "h1", so a test can pass
     * a course id such as "../x".
     */
    private static void course(String id, String url) {
        JSBridge.downloadCourseZip("{\"courseId\":\"" + id + "\",\"url\":\"" + url + "\",\"hash\":\"h1\"}");
    }

    @Test
    public void downloadFilesCallsBackEveryIndexSkippingFailures() throws Exception {
        launch();
        File target = new File(HttpUtils.downloadPath, "dl/a.bin");
        JSBridge.downloadFiles("[{\"url\":\"" + server().base + "/files/none\",\"path\":\"" + target + "0\"},"
                + "{\"url\":\"" + server().serve("a.bin", new byte[]{1, 2}) + "\",\"path\":\"file://" + target + "\"}]");
        waitFor(() -> ConchJNI.scripts.contains(CB + "downloadFiles\",1)"));
        // Index 0 of the script list means the callback for the first entry was sent before any
        // other script, even though it did not produce the file.
        assertEquals(0, ConchJNI.scripts.indexOf(CB + "downloadFiles\",0)"));
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void downloadCourseZipUnzipsDropsZipAndKeepsHash() throws Exception {
        launch();
        JSBridge.getCourseHashInApp("c1");
        // Before any download, the stored hash for c1 is reported as an empty string.
        assertEquals(CB + "getCourseHashInApp\",\"\")", awaitCallback("getCourseHashInApp"));
        course("c1", server().serve("c1.zip", zip("a/b.txt")));
        awaitCallback("downloadCourseZipUnzipComplete");
        assertTrue(ConchJNI.scripts.contains(CB + "downloadCourseZip\",100)"));
        assertNotNull(callback("downloadCourseZipComplete"));
        File dir = new File(HttpUtils.downloadPath, "c1");
        assertEquals("a/b.txt", new String(Files.readAllBytes(new File(dir, "a/b.txt").toPath()), UTF_8));
        // The archive, kept in the course folder under the hash name, is deleted after unzipping.
        assertFalse(new File(dir, "h1.zip").exists());
        JSBridge.getCourseHashInApp("c1");
        // waitFor is needed because the hash answer comes back asynchronously; only the latest
        // getCourseHashInApp script is compared.
        waitFor(() -> (CB + "getCourseHashInApp\",\"h1\")").equals(callback("getCourseHashInApp")));
    }

    @Test
    public void downloadCourseZipRefusesPathsOutsideItsFolder() throws Exception {
        launch();
        File base = new File(HttpUtils.downloadPath);
        // "../x" would resolve to a sibling of the download folder, so the call must fail and
        // create nothing there.
        course("../x", server().serve("ok.zip", zip("ok.txt")));
        awaitCallback("downloadCourseZipFail");
        assertFalse(new File(base.getParentFile(), "x").exists());
        // Clearing the scripts keeps the next awaitCallback from matching the earlier fail script.
        ConchJNI.scripts.clear();
        // The entry "../evil.txt" would escape c2 into the download folder itself; the whole job
        // must fail without an unzip-complete callback.
        course("c2", server().serve("evil.zip", zip("../evil.txt")));
        awaitCallback("downloadCourseZipFail");
        assertFalse(new File(base, "evil.txt").exists());
        assertNull(callback("downloadCourseZipUnzipComplete"));
    }

    @Test
    public void moveFileAndIsFileExistInApp() throws Exception {
        launch();
        File from = new File(HttpUtils.downloadPath, "from.txt");
        File to = new File(HttpUtils.downloadPath, "m/to.txt");
        Files.write(from.toPath(), new byte[]{7});
        JSBridge.moveFile("{\"from\":\"file://" + from + "\",\"to\":\"" + to + "\"}");
        assertEquals(CB + "moveFile\",true)", awaitCallback("moveFile"));
        assertFalse(from.exists());
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(to.toPath()));
        ConchJNI.scripts.clear();
        // With no "to" key the move answers false and leaves the file where it is.
        JSBridge.moveFile("{\"from\":\"" + to + "\"}");
        assertEquals(CB + "moveFile\",false)", awaitCallback("moveFile"));
        assertTrue(to.exists());
        ConchJNI.scripts.clear();
        // The two answers must arrive in call order: true for the moved file given with a prefix,
        // false for the path it was moved away from.
        JSBridge.isFileExistInApp("file://" + to);
        JSBridge.isFileExistInApp(from.getPath());
        waitFor(() -> ConchJNI.scripts.size() == 2);
        assertEquals(Arrays.asList(CB + "isFileExistInApp\",true)", CB + "isFileExistInApp\",false)"), ConchJNI.scripts);
    }
}
