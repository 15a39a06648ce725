// Stand-in for the app's upload server, which can't be had here; written for this project, JDK only.
// POST /api/upload takes the multipart form that HttpOperation sends, stores its file in the folder
// and answers {"data": "<the file's address on this server>"}; GET /files/<name> gives it back.
// Start: java stubs/UploadServer.java <port> <folder>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path folder = Files.createDirectories(Paths.get(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api/upload", exchange -> upload(exchange, folder));
        server.createContext("/files/", exchange -> {
            Path file = folder.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(file)) {
                answer(exchange, 200, Files.readAllBytes(file));
            } else {
                answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("upload server on port " + port + ", storing into " + folder.toAbsolutePath());
    }

    static void upload(HttpExchange exchange, Path folder) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!"POST".equals(exchange.getRequestMethod()) || !boundary.find()) {
            answer(exchange, 400, "{\"error\": \"a multipart POST is expected\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // each part: delimiter, CRLF, headers, CRLF CRLF, content, CRLF, next delimiter
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (filename.find()) {
                String name = System.currentTimeMillis() + "-"
                        + Paths.get(filename.group(1)).getFileName().toString().replaceAll("[^A-Za-z0-9._-]", "_");
                int contentStart = headersEnd + 4;
                Files.write(folder.resolve(name), java.util.Arrays.copyOfRange(body, contentStart, next - 2));
                String address = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + name;
                answer(exchange, 200, ("{\"data\": \"" + address + "\"}").getBytes(StandardCharsets.UTF_8));
                return;
            }
            start = next;
        }
        answer(exchange, 400, "{\"error\": \"no file in the form\"}".getBytes(StandardCharsets.UTF_8));
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
