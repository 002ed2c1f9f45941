/*
 * Runs the bridge's upload command, Id 2001, and the OssUpLoadUtils helpers against an OssServer
 * started on the loopback address for each test. The server stores objects as files under a
 * temporary folder and accepts only the access key id "ak". Command results are awaited on Unity's
 * message list. Helper results come through a CompletableFuture that the listener completes.
 */
package com.telnoren.library;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubs.oss.OssServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OssTest extends BridgeTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private OssServer server;
    private File stored;
    private File upload;
    private String endPoint;

    @Before
    public void startServer() throws Exception {
        stored = tmp.newFolder("oss");
        // Created with port 0 rather than a fixed port; the endpoint is built from getPort so each
        // test reaches its own server.
        server = new OssServer(0, stored, "ak");
        endPoint = "http://127.0.0.1:" + server.getPort();
        upload = tmp.newFile("a.txt");
        Files.write(upload.toPath(), "hello oss".getBytes());
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private String command(String accessKeyId, String token) {
        // The outer command carries Data as a JSON string, so the inner keys and values are
        // escaped twice. A test that alters a key must replace that escaped form.
        return "{\"Id\":2001,\"Data\":\"{\\\"AccessKeyId\\\":\\\"" + accessKeyId + "\\\",\\\"AccessKeySecret\\\":\\\"sk\\\","
                + "\\\"Token\\\":\\\"" + token + "\\\",\\\"EndPoint\\\":\\\"" + endPoint + "\\\",\\\"FileName\\\":\\\""
                + upload.getAbsolutePath() + "\\\",\\\"BucketName\\\":\\\"game-bucket\\\",\\\"FileToUpload\\\":\\\"dir/a.txt\\\"}\"}";
    }

    private File object() {
        // The server keeps each object at bucket/key under the stored folder, so the file's
        // presence shows whether an upload arrived.
        return new File(stored, "game-bucket/dir/a.txt");
    }

    @Test
    public void uploadStoresTheFileAndReportsTheRequest() throws Exception {
        send(command("ak", "t"));
        JSONObject answer = awaitUnity(2001);
        assertTrue(answer.getBooleanValue("IsSuccess"));
        // Data is the upload request serialized as JSON, and its objectKey matches the
        // FileToUpload path.
        assertEquals("dir/a.txt", JSON.parseObject(answer.getString("Data")).getString("objectKey"));
        assertArrayEquals(Files.readAllBytes(upload.toPath()), Files.readAllBytes(object().toPath()));
    }

    @Test
    public void refusedOrUnreachableServerReportsTheFailure() throws Exception {
        send(command("wrong", "t"));
        JSONObject refused = awaitUnity(2001);
        assertFalse(refused.getBooleanValue("IsSuccess"));
        assertTrue(refused.getString("Data").contains("access key id does not exist"));

        // awaitUnity returns the first message with the Id, so the refusal above must be cleared
        // before the second attempt.
        UnityPlayer.messages.clear();
        // With the server closed the request cannot connect. The failure must still be reported
        // with some message, and nothing is stored.
        server.close();
        send(command("ak", "t"));
        JSONObject down = awaitUnity(2001);
        assertFalse(down.getBooleanValue("IsSuccess"));
        assertTrue(down.getString("Data").length() > 0);
        assertFalse(object().exists());
    }

    @Test
    public void missingKeyOrEmptyValueUploadsNothing() throws Exception {
        // One command names the bucket key Bucket instead of BucketName, and the other sends an
        // empty Token; neither may upload or answer Unity.
        send(command("ak", "t").replace("\\\"BucketName\\\"", "\\\"Bucket\\\""));
        send(command("ak", ""));
        // There is no message to wait for, so the test gives any background upload time and drains
        // the main looper before checking that nothing arrived.
        Thread.sleep(1500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.isEmpty());
        assertFalse(object().exists());
    }

    /** Records what an upload listener is told. */
    private static class Listener implements OssUpLoadUtils.UploadListener, OssUpLoadUtils.UploadProgressListener {
        final CompletableFuture<Boolean> done = new CompletableFuture<>();
        /**
         * A copy-on-write list and a future keep the listener's records readable from the test
         * thread, whichever thread the callbacks arrive on.
         */
        final List<Long> progress = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
            done.complete(true);
        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException client, ServiceException service) {
            done.complete(false);
        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            progress.add(currentSize);
        }
    }

    @Test
    public void uploadHelpersForCallers() throws Exception {
        Listener noCache = new Listener();
        OssUpLoadUtils.toUpLoadWithNoCache(activity, "ak", "sk", "t", endPoint, "dir/a.txt", "game-bucket",
                upload.getAbsolutePath(), "no-cache", noCache);
        assertTrue(noCache.done.get(20, TimeUnit.SECONDS));
        // The Cache-Control value passed to toUpLoadWithNoCache is what the server recorded for
        // the object.
        assertEquals("no-cache", server.cacheControl("game-bucket", "dir/a.txt"));

        Listener video = new Listener();
        OssUpLoadUtils.toUpLoadVideo(activity, "ak", "sk", "t", endPoint, "dir/v.mp4", "game-bucket",
                upload.getAbsolutePath(), "", video);
        assertTrue(video.done.get(20, TimeUnit.SECONDS));
        // The last progress report for the video equals the whole file's length in bytes.
        assertEquals(Long.valueOf(upload.length()), video.progress.get(video.progress.size() - 1));

        Listener wav = new Listener();
        OssUpLoadUtils.toUpLoadAudioWav(activity, "ak", "sk", "t", endPoint, "dir/a.wav", "game-bucket",
                upload.getAbsolutePath(), "", wav);
        assertTrue(wav.done.get(20, TimeUnit.SECONDS));
        // The wav upload lands under its own key.
        assertTrue(new File(stored, "game-bucket/dir/a.wav").exists());
    }
}
