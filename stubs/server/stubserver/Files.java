package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the app's media hosts: serves every stored upload back at its path (mediaServer
 * and the cloud servers of the client settings all name this host), and takes the multipart
 * uploads of the cloud uploaders: UpYun's form (policy, signature, file; the file is stored at the
 * policy's save-key) and Qiniu's (token, key, file), whatever path they are posted to.
 */
class Files {

    static Object[] handle(StubServer s, String method, String path, byte[] in, String contentType) {
        synchronized (s) {
            if ("POST".equals(method)) {
                Map<String, byte[]> form = multipart(in, contentType);
                byte[] file = form.get("file");
                if (file == null) return answer(400, StubServer.o("code", 400, "message", "no file"));
                // Only the policy's save-key is read and the signature is never checked, unlike
                // UpYun, which rejects a form whose signature does not match its policy.
                if (form.containsKey("policy")) {
                    JsonObject policy = JsonParser.parseString(text(Base64.getMimeDecoder().decode(form.get("policy")))).getAsJsonObject();
                    String key = StubServer.str(policy, "save-key");
                    s.files.put(key, file);
                    return answer(200, StubServer.o("code", 200, "message", "ok", "url", key, "time", StubServer.now() / 1000));
                }
                // The token is never checked, unlike Qiniu, which refuses an upload without a
                // valid token, and the hash returned is Java's array hash rather than Qiniu's
                // content etag.
                String key = form.containsKey("key") ? text(form.get("key")) : "/qiniu/" + s.newId();
                s.files.put(key.startsWith("/") ? key : "/" + key, file);
                return answer(200, StubServer.o("key", key, "hash", Integer.toHexString(java.util.Arrays.hashCode(file))));
            }
            String p = StubServer.dec(path);
            if (p.startsWith("/@")) p = p.substring(2);
            if (!p.startsWith("/")) p = "/" + p;
            byte[] b = s.files.get(p);
            int cut = p.lastIndexOf('_');
            if (b == null && cut > p.lastIndexOf('/')) b = s.files.get(p = p.substring(0, cut));
            if (b == null) return new Object[] { 404, new byte[0], "text/plain" };
            String ext = p.substring(p.lastIndexOf('.') + 1);
            String type = ext.equals("jpg") ? "image/jpeg" : ext.equals("png") ? "image/png" : ext.equals("mp3") ? "audio/mpeg"
                    : ext.equals("aac") ? "audio/aac" : ext.equals("mp4") ? "video/mp4" : "application/octet-stream";
            return new Object[] { 200, b, type };
        }
    }

    private static Object[] answer(int status, JsonObject o) {
        return new Object[] { status, o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8" };
    }

    private static String text(byte[] b) {
        return new String(b, StandardCharsets.UTF_8).trim();
    }

    /** The fields of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(byte[] in, String contentType) {
        Map<String, byte[]> form = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return form;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return form;
    }
}
