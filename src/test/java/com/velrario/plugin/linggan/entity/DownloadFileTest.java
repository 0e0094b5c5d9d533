/*
 * Tests resumable HTTP download against a local server that serves 40000 seeded random bytes. The
 * handler records every Range header; it answers 206 from the offset in that header, or 200 with
 * the whole body when there is no Range or ignoreRange is set, and it sends no length when chunked
 * is set. DownloadFile's partial data lives in a .download file beside the target, and the tests
 * check when that file is renamed, kept or refetched. The listener records start, pause and
 * finish, and when given a file it pauses that download on its first progress call.
 */
package com.velrario.plugin.linggan.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velrario.plugin.linggan.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {
    private final byte[] source = new byte[40000];
    /**
     * CopyOnWriteArrayList because the server thread writes while the test thread reads.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String url;
    private File local;
    private File temp;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private boolean ignoreRange;
    private boolean chunked;

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(source);
        // Port 0 lets the system pick a free port, which is read back to build the url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v.mp4", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // String.valueOf turns a missing header into "null", so the list still records that a
            // request was made.
            ranges.add(String.valueOf(range));
            boolean whole = range == null || ignoreRange;
            // Keeps only the header's digits, so "bytes=999-" gives 999, the offset the body
            // starts from.
            int from = whole ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A length of 0 makes the built-in server send a chunked body with no length;
            // otherwise the length is the bytes left after the offset, 39001 for offset 999.
            ex.sendResponseHeaders(whole ? 200 : 206, chunked ? 0 : source.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(source, from, source.length - from);
            } catch (Exception ignored) {
                // the client stopped reading
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
        local = new File(TestSupport.app().getFilesDir(), "dl/v.mp4");
        // The name the test expects DownloadFile to use for its partial data.
        temp = new File(local.getPath() + ".download");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadFile.OnDownloadListener listener(DownloadFile file) {
        return new DownloadFile.OnDownloadListener() {
            public void onDownloadStart() { events.add("start"); }
            // When given a file, pauses it on the first progress report, which leaves a partial
            // temp file.
            public void onDownload(long size) { if (file != null) file.pause(); }
            public void onDownloadPause() { events.add("pause"); }
            public void onDownloadFinish() { events.add("finish"); }
        };
    }

    @Test
    public void downloadsIntoTempFileThenRenames() throws Exception {
        DownloadFile file = new DownloadFile(local.getPath(), url);
        // The two-argument constructor learns the size from the server, so more than one request
        // may be logged; only the last one is checked.
        assertEquals(source.length, file.getNetFileSize());
        file.setListener(listener(null));
        file.download();
        assertEquals("bytes=0-", ranges.get(ranges.size() - 1));
        assertArrayEquals(source, Files.readAllBytes(local.toPath()));
        assertFalse(temp.exists());
        assertTrue(file.hasComplete());
        assertEquals(Arrays.asList("start", "finish"), events);
    }

    @Test
    public void resumesFromPartialTempFile() throws Exception {
        local.getParentFile().mkdirs();
        // A 1000-byte temp file stands for an interrupted earlier run.
        Files.write(temp.toPath(), Arrays.copyOf(source, 1000));
        DownloadFile file = new DownloadFile(local.getPath(), url, source.length);
        file.download();
        // The request starts at 999, one byte before the end of the 1000 already held; the result
        // still equals the source, so the data from offset 999 lands at offset 999.
        assertEquals(Arrays.asList("bytes=999-"), ranges);
        assertArrayEquals(source, Files.readAllBytes(local.toPath()));
        assertFalse(temp.exists());
    }

    @Test
    public void completeFileIsNotFetchedAndPauseKeepsTempFile() throws Exception {
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), source);
        DownloadFile done = new DownloadFile(local.getPath(), url, source.length);
        assertTrue(done.hasComplete());
        done.download();
        // A target that already has the full size is not fetched at all.
        assertTrue(ranges.isEmpty());

        local.delete();
        DownloadFile paused = new DownloadFile(local.getPath(), url, source.length);
        paused.setListener(listener(paused));
        paused.download();
        assertEquals(Arrays.asList("start", "pause"), events);
        // Pausing keeps the partial temp file and does not rename it to the target.
        assertTrue(temp.length() > 0 && temp.length() < source.length);
        assertFalse(local.exists());
        assertFalse(paused.hasComplete());
    }

    @Test
    public void wholeFileAnswerAndMissingLengthGiveNoCorruptOrPartialFile() throws Exception {
        // The server now ignores Range and answers 200 with the whole file, so the 1000 stale
        // bytes must not stay in front of it.
        ignoreRange = true;
        local.getParentFile().mkdirs();
        Files.write(temp.toPath(), Arrays.copyOf(source, 1000));
        new DownloadFile(local.getPath(), url, source.length).download();
        assertArrayEquals(source, Files.readAllBytes(local.toPath()));

        local.delete();
        // With no length and a pause on the first progress report, the download stops early; the
        // partial data must not appear as the target, and a later download still yields the whole
        // source.
        chunked = true;
        DownloadFile paused = new DownloadFile(local.getPath(), url, source.length);
        paused.setListener(listener(paused));
        paused.download();
        assertFalse(local.exists());
        new DownloadFile(local.getPath(), url, source.length).download();
        assertArrayEquals(source, Files.readAllBytes(local.toPath()));
    }
}
