// Stand-in for the Qiniu storage SDK's UploadManager: the SDK uploads to Qiniu's hosts, which
// can't be had here. This one stores the bytes under their key in a folder under java.io.tmpdir
// and answers on the main looper, as the SDK does.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

public class UploadManager {
    public static final File STORE = new File(System.getProperty("java.io.tmpdir"), "qiniu-stand-in");

    /** options: the SDK's upload options; none are supported, callers pass null. */
    public void put(final byte[] data, final String key, String token,
                    final UpCompletionHandler handler, Object options) {
        ResponseInfo info;
        JSONObject json = null;
        if (token == null || token.length() == 0) {
            info = new ResponseInfo(401, "no token");
        } else if (data == null || data.length == 0) {
            info = new ResponseInfo(400, "no data");
        } else {
            try {
                STORE.mkdirs();
                FileOutputStream out = new FileOutputStream(new File(STORE, key));
                out.write(data);
                out.close();
                StringBuilder hash = new StringBuilder();
                // This stub's hash is plain hex SHA-1, unlike Qiniu's, whose response hash is its
                // own etag format.
                for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                    hash.append(String.format("%02x", b));
                }
                json = new JSONObject().put("key", key).put("hash", hash.toString());
                info = new ResponseInfo(200, null);
            } catch (Exception e) {
                info = new ResponseInfo(500, e.toString());
            }
        }
        final ResponseInfo result = info;
        final JSONObject response = json;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, result, response);
            }
        });
    }
}
