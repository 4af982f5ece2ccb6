// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.CRC32;

import static edu.evbetra.stubserver.Json.obj;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Image uploads of the "me" tab and the settings (child and parent avatars, feedback images): the
 * app asks the parents API for an upload token (parents/qiniu/ getuploadtoken) and hands it to the
 * Qiniu SDK, which the app points at the configured server's host (WebService.QINIU_CONFIG). This
 * answers the SDK's form upload there: a multipart POST to "/" with the fields token, key
 * (optional), crc32 and file, answered like Qiniu with {"hash": etag, "key": key}; without a key
 * the file is named by its etag.
 */
public final class UserCenterRoutes {
    /** Qiniu's block size for the etag. */
    private static final int BLOCK = 4 << 20;

    private UserCenterRoutes() {
    }

    /**
     * A token in Qiniu's shape (access key:sign:url-safe base64 of the put policy), which the SDK
     * parses before it uploads; the stand-in remembers it for the upload.
     */
    static String uploadToken(State s, String resourceType) {
        String policy = "{\"scope\":\"stub-" + resourceType + "\",\"deadline\":" + (s.clock.millis() / 1000 + 3600) + "}";
        String token = "stub:" + s.randomHex(10) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        s.uploadTokens.add(token);
        return token;
    }

    /** The handler for a request outside /api/: the form upload on POST "/", else none. */
    static Router.Handler uploadHost(Request req) {
        return "POST".equals(req.method) && "/".equals(req.rawPath) ? UserCenterRoutes::formUpload : null;
    }

    private static Object formUpload(Request req) {
        if (!req.state.uploadTokens.contains(req.param("token", ""))) return obj("error", "bad token");
        Request.Upload file = req.files.get("file");
        if (file == null || file.data.length == 0) return obj("error", "file is empty");
        CRC32 crc = new CRC32();
        crc.update(file.data);
        if (req.param("crc32") != null && !req.param("crc32").equals(String.valueOf(crc.getValue()))) {
            return obj("error", "crc32 not match");
        }
        String hash = etag(file.data);
        return obj("hash", hash, "key", req.param("key", hash));
    }

    /** Qiniu's etag: the SHA-1 of the data (up to one block) or of the blocks' SHA-1s, prefixed, url-safe base64. */
    static String etag(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (data.length <= BLOCK) {
                out.write(0x16);
                out.write(MessageDigest.getInstance("SHA-1").digest(data));
            } else {
                ByteArrayOutputStream blocks = new ByteArrayOutputStream();
                for (int i = 0; i < data.length; i += BLOCK) {
                    blocks.write(MessageDigest.getInstance("SHA-1")
                            .digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + BLOCK))));
                }
                out.write(0x96);
                out.write(MessageDigest.getInstance("SHA-1").digest(blocks.toByteArray()));
            }
            return Base64.getUrlEncoder().encodeToString(out.toByteArray());
        } catch (NoSuchAlgorithmException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
