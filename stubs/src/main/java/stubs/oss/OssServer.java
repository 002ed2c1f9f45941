package stubs.oss;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Aliyun OSS service, which can't be had here: a small OSS server on this
 * machine's loopback address, for the real OSS SDK with the EndPoint http://127.0.0.1:PORT.
 * PUT /bucket/key signed with its access key id (an Authorization header "OSS ACCESS_KEY_ID:...")
 * stores the body as FOLDER/bucket/key and answers 200 with the body's MD5 as ETag; any other
 * access key id, or no Authorization header, is refused with 403. The signature is not checked.
 * Run on its own: java -cp target/classes stubs.oss.OssServer PORT FOLDER ACCESS_KEY_ID
 */
public class OssServer implements Closeable {
    private final ServerSocket serverSocket;
    private final File folder;
    private final String accessKeyId;
    private final Map<String, String> cacheControl = new ConcurrentHashMap<>();
    private final AtomicLong requestId = new AtomicLong();

    public OssServer(int port, File folder, String accessKeyId) throws IOException {
        this.folder = folder;
        this.accessKeyId = accessKeyId;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "oss-server");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        OssServer server = new OssServer(Integer.parseInt(args[0]), new File(args[1]), args[2]);
        System.out.println("OSS stand-in on http://127.0.0.1:" + server.getPort() + ", storing in " + args[1]);
        Thread.currentThread().join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The Cache-Control header that an object was stored with, or null. */
    public String cacheControl(String bucket, String key) {
        return cacheControl.get(bucket + "/" + key);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                new Thread(() -> handle(client), "oss-request").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket client) {
        try (Socket socket = client) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            long id = requestId.incrementAndGet();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            // The body is read by Content-Length alone, so a chunked upload is stored as an empty
            // object here, unlike OSS, which accepts Transfer-Encoding: chunked on PUT.
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String path = URLDecoder.decode(request[1].split("\\?")[0], "UTF-8").substring(1);
            OutputStream out = socket.getOutputStream();
            String authorization = headers.get("authorization");
            if (authorization == null || !authorization.startsWith("OSS " + accessKeyId + ":")) {
                respond(out, id, "403 Forbidden", "", error(id, "InvalidAccessKeyId", "The OSS access key id does not exist."));
            } else if (!request[0].equals("PUT") || path.indexOf('/') <= 0) {
                respond(out, id, "405 Method Not Allowed", "", error(id, "MethodNotAllowed", "Only PUT /bucket/key is served."));
            } else {
                // Any bucket name is accepted and its folder is made on demand, unlike OSS, which
                // answers 404 NoSuchBucket for a bucket that doesn't exist.
                File file = new File(folder, path);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                if (headers.containsKey("cache-control")) {
                    cacheControl.put(path, headers.get("cache-control"));
                }
                String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
                respond(out, id, "200 OK", "ETag: \"" + md5 + "\"\r\n", new byte[0]);
            }
        } catch (Exception e) {
            System.err.println("OSS stand-in: " + e);
        }
    }

    private byte[] error(long id, String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + id + "</RequestId><HostId>127.0.0.1</HostId></Error>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private void respond(OutputStream out, long id, String status, String headers, byte[] body) throws IOException {
        // Each connection serves one request and then closes, unlike OSS, which keeps HTTP/1.1
        // connections open for reuse.
        String head = "HTTP/1.1 " + status + "\r\n" + headers
                + "x-oss-request-id: " + id + "\r\n"
                + (body.length > 0 ? "Content-Type: application/xml\r\n" : "")
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
