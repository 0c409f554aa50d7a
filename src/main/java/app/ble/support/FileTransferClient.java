/*
 * Writes byte arrays or streams to local files and performs blocking HTTP requests through
 * SyncHttpClient. Each request method builds a new client and sends a GET, a form or multipart
 * POST, or a JSON POST. The outcome goes into the caller's HttpResult through the response
 * callbacks, which have run by the time the method returns. Only the upload methods can return
 * false: when the file or stream cannot be attached, and for uploadFile also when the server does
 * not answer 200. Otherwise callers must read result.success.
 */
package app.ble.support;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

public class FileTransferClient {


    /**
     * Wraps the array in a stream and hands it to copyToFile, so failures are printed rather than
     * thrown.
     */
    public static void saveBytes(byte[] data, String path) {
        copyToFile(new ByteArrayInputStream(data), new File(path));
    }


    /**
     * A null stream writes nothing and leaves any existing file untouched. Otherwise the file is
     * created or truncated and filled in 1024-byte chunks until read returns -1.
     */
    public static void copyToFile(InputStream inputStream, File file) {
        if (inputStream != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] b = new byte[1024];
                int n = 0;
                while ((n = inputStream.read(b)) != -1) {
                    out.write(b, 0, n);
                }
                out.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing again in finally releases both streams when the copy throws partway. A
                // failed copy can leave a partial file behind.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * The response callbacks fill this in. Text stays empty and data null unless the status is
     * 200, success stays false until a callback sets it, and the upload methods never set text.
     */
    public static class HttpResult {
        public String text = "";
        public byte[] data;
        public boolean success;
    }

    public boolean fetch(String url, HttpResult result) {
        return requestGet(url, null, result, null);
    }

    public boolean fetchWithProgress(String url, HttpResult result, ProgressListener listener) {
        return requestGet(url, null, result, listener);
    }

    public boolean fetchWithHeaders(String url, Header[] headers, HttpResult result) {
        return requestGet(url, headers, result, null);
    }

    /**
     * Headers and listener may both be null. Progress callbacks are passed to the listener as the
     * library reports them.
     */
    public boolean requestGet(String url, Header[] headers, HttpResult result, ProgressListener listener) {
        SyncHttpClient client = new SyncHttpClient();
        // The handler runs on the calling thread, so worker threads without a Looper may call it.
        client.get(null, url, headers, null, new AsyncHttpResponseHandler(true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Only status 200 counts. Another success status such as 204 sets success false
                // and leaves data and text as they were.
                if (statusCode == 200) {
                    result.success = true;
                    result.data = bytes;
                    try {
                        // The body is decoded as UTF-8 into text and also kept unchanged in data.
                        result.text = new String(bytes, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    result.success = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                // Failures such as network errors or error statuses only set success to false;
                // earlier data and text in the result are not cleared.
                result.success = false;
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (listener != null) {
                    listener.onProgress(bytesWritten, totalSize);
                }
            }
        });
        // Returns true whether or not the request succeeded; the outcome is in result.success.
        return true;
    }

    public boolean requestWithParams(String url, Map<String, String> params, HttpResult result) {
        AsyncHttpClient client = new SyncHttpClient();
        RequestParams postParams = new RequestParams();
        // A null or empty map sends the POST with no form fields. Otherwise each entry becomes one
        // form field.
        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                postParams.put(key, params.get(key));
            }
        }
        client.post(url, postParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    result.success = true;
                    result.data = bytes;
                    try {
                        result.text = new String(bytes, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    result.success = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                result.success = false;
            }

        });
        return true;
    }

    public boolean postJson(String url, String json, HttpResult result) {
        SyncHttpClient client = new SyncHttpClient();
        // The JSON string becomes the request body with the application/json content type and a
        // UTF-8 charset.
        StringEntity entity = new StringEntity(json, ContentType.APPLICATION_JSON);
        client.post(null, url, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    result.success = true;
                    result.data = bytes;
                    try {
                        result.text = new String(bytes, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    result.success = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                result.success = false;
            }
        });
        return true;
    }

    /**
     * Setting the watchface.uploadUrl system property before this class loads replaces the
     * default; the value is read once.
     */
    public static final String UPLOAD_URL = System.getProperty("watchface.uploadUrl",
            "http://storage.example:9089/uploadFile");

    public boolean uploadFile(String path) {
        HttpResult result = new HttpResult();
        // This method creates its own result, so the return value alone tells whether the file was
        // attached and the server answered 200.
        return uploadFileTo(path, UPLOAD_URL, result) && result.success;
    }

    public boolean uploadStream(String fileName, InputStream inputStream, HttpResult result) {
        AsyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            // The stream is attached as a multipart part named file, with the given file name. If
            // attaching fails, the method returns false before any request is sent.
            params.put("file", inputStream, fileName);
        } catch (Exception e) {
            System.out.println("文件不存在----------");
            return false;
        }

        client.post(UPLOAD_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    result.success = true;
                    // Upload responses keep only the raw body in data; text is left empty.
                    result.data = bytes;
                } else {
                    result.success = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                result.success = false;
            }
        });
        return true;
    }

    public boolean uploadFileTo(String path, String url, HttpResult result) {
        AsyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();
        File file = new File(path);
        try {
            // Attaching a missing file throws, which prints a message and returns false without
            // contacting the server.
            params.put("file", file);
        } catch (Exception e) {
            System.out.println("文件不存在----------");
            return false;
        }

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    result.success = true;
                    result.data = bytes;
                } else {
                    result.success = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                result.success = false;
            }
        });
        return true;
    }

    /**
     * Works like uploadStream but posts to the given URL instead of UPLOAD_URL.
     */
    public boolean uploadStreamTo(String fileName, String url, InputStream inputStream, HttpResult result) {
        AsyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            params.put("file", inputStream, fileName);
        } catch (Exception e) {
            System.out.println("文件不存在----------");
            return false;
        }

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    result.success = true;
                    result.data = bytes;
                } else {
                    result.success = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                result.success = false;
            }
        });
        return true;
    }

    public static final String DOWNLOAD_URL = "http://storage.example:9088/downloadFile/";
}
