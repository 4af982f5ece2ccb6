// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * A small HTTP/1.1 reader and writer: request line, headers, a Content-Length or chunked body,
 * query string, application/x-www-form-urlencoded and multipart/form-data bodies. Every reply is
 * JSON with Cache-Control: no-store and Connection: close.
 */
final class Http {
    static final int MAX_HEAD = 64 * 1024;
    static final int MAX_BODY = 32 * 1024 * 1024;

    /** A request that cannot be parsed: answered with this HTTP status. */
    static class BadRequest extends IOException {
        private static final long serialVersionUID = 1L;
        final int status;

        BadRequest(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private Http() {
    }

    /** Reads one request; null when the peer closed before sending anything. */
    static Request read(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        if (line == null) return null;
        String[] parts = line.split(" ");
        if (parts.length != 3 || !parts[2].startsWith("HTTP/")) {
            throw new BadRequest(400, "bad request line: " + line);
        }
        String target = parts[1];
        int q = target.indexOf('?');
        String rawPath = decode(q < 0 ? target : target.substring(0, q), false);
        Request req = new Request(parts[0].toUpperCase(Locale.ROOT), rawPath);
        int headBytes = line.length();
        for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
            headBytes += h.length();
            if (headBytes > MAX_HEAD) throw new BadRequest(431, "headers too large");
            int c = h.indexOf(':');
            if (c > 0) req.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
        }
        parseCookies(req.headers.get("cookie"), req.cookies);
        if (q >= 0) parseUrlEncoded(target.substring(q + 1), req.query);
        req.params.putAll(req.query);

        if ("100-continue".equalsIgnoreCase(req.headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        req.body = readBody(in, req.headers);
        String type = req.headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(req.body, StandardCharsets.UTF_8), req.params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(req, req.headers.get("content-type"));
        }
        return req;
    }

    static void write(OutputStream out, int status, Object json) throws IOException {
        byte[] body = Json.toJson(json).getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + " " + reason(status) + "\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n"
                + "Cache-Control: no-store\r\n"
                + "Connection: close\r\n"
                + "Content-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 413: return "Payload Too Large";
            case 431: return "Request Header Fields Too Large";
            default: return status >= 500 ? "Internal Server Error" : "Status";
        }
    }

    /** A CRLF- or LF-terminated ISO-8859-1 line without its terminator; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (buf.size() > MAX_HEAD) throw new BadRequest(431, "line too long");
            buf.write(b);
        }
        if (b == -1 && buf.size() == 0) return null;
        String s = buf.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) throw new BadRequest(400, "truncated chunked body");
                int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
                if (size == 0) {
                    while (true) {
                        String trailer = readLine(in);
                        if (trailer == null || trailer.isEmpty()) break;
                    }
                    return buf.toByteArray();
                }
                if (buf.size() + size > MAX_BODY) throw new BadRequest(413, "body too large");
                buf.write(readExactly(in, size));
                readLine(in);
            }
        }
        String len = headers.get("content-length");
        if (len == null) return new byte[0];
        int n;
        try {
            n = Integer.parseInt(len.trim());
        } catch (NumberFormatException e) {
            throw new BadRequest(400, "bad Content-Length");
        }
        if (n < 0 || n > MAX_BODY) throw new BadRequest(413, "body too large");
        return readExactly(in, n);
    }

    private static byte[] readExactly(InputStream in, int n) throws IOException {
        byte[] data = in.readNBytes(n);
        if (data.length != n) throw new BadRequest(400, "truncated body");
        return data;
    }

    static String decode(String s, boolean plusIsSpace) {
        if (!plusIsSpace) s = s.replace("+", "%2B");
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1), true);
            into.put(k, v);
        }
    }

    private static void parseCookies(String header, Map<String, String> into) {
        if (header == null) return;
        for (String c : header.split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0) into.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
        }
    }

    /** Splits a multipart/form-data body: text parts go to params, parts with a filename to files. */
    private static void parseMultipart(Request req, String contentType) throws BadRequest {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) throw new BadRequest(400, "multipart without boundary");
        byte[] body = req.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipCrlf(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) throw new BadRequest(400, "unterminated multipart body");
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            addPart(req, Arrays.copyOfRange(body, start, Math.max(start, end)));
            pos = next;
        }
    }

    private static void addPart(Request req, byte[] part) {
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int split = indexOf(part, sep, 0);
        int dataStart = split + 4;
        if (split < 0) {
            split = indexOf(part, "\n\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            dataStart = split + 2;
        }
        if (split < 0) return;
        String head = new String(part, 0, split, StandardCharsets.UTF_8);
        byte[] data = Arrays.copyOfRange(part, dataStart, part.length);
        String name = null, filename = null, type = "application/octet-stream";
        for (String h : head.split("\r?\n")) {
            String lower = h.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = attribute(h, "name");
                filename = attribute(h, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = h.substring(13).trim();
            }
        }
        if (name == null) return;
        if (filename != null) req.files.put(name, new Request.Upload(filename, type, data));
        else req.params.put(name, new String(data, StandardCharsets.UTF_8));
    }

    private static String attribute(String header, String attr) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(attr + "=")) {
                String v = p.substring(attr.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int skipCrlf(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
