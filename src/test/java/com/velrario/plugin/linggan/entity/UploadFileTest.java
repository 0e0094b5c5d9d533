/*
 * Tests block-wise upload of a 1200000-byte file to a local server. Each request carries a block
 * number and headers for file size, block size, name and length; the handler logs them, appends
 * the body, can pause the upload inside block 0, and replies with the answer text. With
 * 524288-byte blocks the file splits into 524288, 524288 and 151424 bytes, and the listener events
 * show cumulative progress, pause, error or finish.
 */
package com.velrario.plugin.linggan.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.velrario.plugin.linggan.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {
    private final byte[] data = new byte[1200000];
    private final List<String> blocks = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Concatenates every body so the reassembled bytes can be compared with the file.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final List<String> headers = new CopyOnWriteArrayList<>();
    /**
     * Reply text for every block; a test changes it to end the upload early.
     */
    private String answer = "ok";
    private boolean pauseInBlock0;
    private HttpServer server;
    private UploadFile upload;

    @Before
    public void setUp() throws Exception {
        new Random(3).nextBytes(data);
        File file = new File(TestSupport.app().getFilesDir(), "up.mp4");
        Files.write(file.toPath(), data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            String block = ex.getRequestHeaders().getFirst("File-Block");
            blocks.add(block);
            // Joins size, block size, name, declared length and actual body length with slashes,
            // so one string shows whether the headers match the data sent.
            headers.add(String.join("/", ex.getRequestHeaders().getFirst("File-Size"),
                    ex.getRequestHeaders().getFirst("File-Buffer"), ex.getRequestHeaders().getFirst("File-Name"),
                    ex.getRequestHeaders().getFirst("Content-Length"), "" + body.length));
            received.write(body, 0, body.length);
            if (pauseInBlock0 && block.equals("0")) {
                // Pause is called while block 0 is still being answered, so the upload must stop
                // after this block instead of sending block 1.
                upload.pause("stop");
            }
            byte[] reply = answer.getBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        upload = new UploadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/up", file, "up.mp4");
        upload.setOnUploadListener(new UploadFile.OnUploadListener() {
            public void onUpload(long size) { events.add("upload " + size); }
            public void onFinish() { events.add("finish"); }
            public void onStart() { }
            public void onError() { events.add("error"); }
            public void onPause(String info) { events.add("pause " + info); }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postsFileInBlocksThatReassemble() {
        upload.start();
        // Three blocks, numbered from 0.
        assertEquals(Arrays.asList("0", "1", "2"), blocks);
        assertEquals(Arrays.asList("1200000/524288/up.mp4/524288/524288",
                "1200000/524288/up.mp4/524288/524288", "1200000/524288/up.mp4/151424/151424"), headers);
        assertArrayEquals(data, received.toByteArray());
        // Progress reports the total bytes sent so far, ending at the file size, followed by
        // finish.
        assertEquals(Arrays.asList("upload 524288", "upload 1048576", "upload 1200000", "finish"), events);
    }

    @Test
    public void resumesFromUploadSize() {
        // Starting at 524288, exactly one block in, makes the upload skip block 0.
        upload.setUploadSize(524288);
        upload.start();
        assertEquals(Arrays.asList("1", "2"), blocks);
        assertArrayEquals(Arrays.copyOfRange(data, 524288, data.length), received.toByteArray());
        assertEquals("finish", events.get(events.size() - 1));
    }

    @Test
    public void finishAnswerEndsAtOnce() {
        // A finish reply to the first block ends the upload with no progress event and no further
        // blocks.
        answer = "finish\n";
        upload.start();
        assertEquals(Arrays.asList("0"), blocks);
        assertEquals(Arrays.asList("finish"), events);
    }

    @Test
    public void pauseStopsAfterCurrentBlock() {
        pauseInBlock0 = true;
        upload.start();
        assertEquals(Arrays.asList("0"), blocks);
        // Progress for block 0 is still reported before the pause, which carries the reason passed
        // to pause.
        assertEquals(Arrays.asList("upload 524288", "pause stop"), events);
    }
}
