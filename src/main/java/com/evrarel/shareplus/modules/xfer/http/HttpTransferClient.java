package com.evrarel.shareplus.modules.xfer.http;

import com.evrarel.shareplus.modules.query.QueryParam;
import com.evrarel.shareplus.modules.store.files.FileScanner;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.listener.TransferListener;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Client side of the transfer protocol: message posts, pings, and uploads and downloads of files
 * and folders ("App" is the folder type 20). Transfers report (status, XfeProgress): 0 every
 * 512 KiB, then 1 done, 2 cancelled (the task's thread interrupted) or 3 failed.
 */
public class HttpTransferClient {
    private static final int PROGRESS_STEP = 512 * 1024;
    private static final int TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 30000;

    private static HttpTransferClient instance;

    public static synchronized HttpTransferClient getInstance() {
        if (instance == null) {
            instance = new HttpTransferClient();
        }
        return instance;
    }

    /**
     * POSTs body as UTF-8 with its Content-Length; the answer's text, or null when there is none.
     */
    public String postBody(String url, String body) {
        HttpURLConnection conn = null;
        try {
            byte[] bytes = body.getBytes("UTF-8");
            conn = open(url, TIMEOUT, READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

            ByteArrayOutputStream text = new ByteArrayOutputStream();
            copy(conn.getInputStream(), text, null, null);
            return text.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * A member or host is online when its ping address answers 200.
     */
    public boolean checkOnline(String url) {
        return ping(url, TIMEOUT);
    }

    /**
     * As checkOnline, with a short wait, for polling a network that is just coming up.
     */
    public boolean checkReachable(String url) {
        return ping(url, 1000);
    }

    /**
     * Saves the peer's file under a free name in its category folder; on completion progress.name
     * is the saved path.
     */
    public void downloadFile(String url, FileInfo file, TransferListener listener) {
        File target = new File(FileUtils.getAvailablePath(file.type, file.getDisplayName()));
        XfeProgress progress = new XfeProgress(file.uuid, file.size);
        progress.name = target.getAbsolutePath();
        String address = QueryParam.toQueryString(url, QueryParam.ofName(file.path), QueryParam.ofUuid(file.uuid));
        int status = download(address, target, progress, listener);
        if (status != XfeProgress.STATUS_COMPLETE) {
            target.delete();
        }
        progress.updateSpeed();
        listener.onProgress(status, progress);
    }

    /**
     * Fetches a folder entry by entry, from the path list in file.attach (root first), into a
     * folder of a free name; on completion progress.name is that folder.
     */
    public void downloadApp(String url, FileInfo file, TransferListener listener) {
        ArrayList<String> paths = FileScanner.parseJsonArray(file.attach);
        File root = new File(FileUtils.getAvailablePath(file.type, file.getDisplayName()));
        XfeProgress progress = new XfeProgress(file.uuid, file.size);
        progress.name = root.getAbsolutePath();

        int status = paths.isEmpty() ? XfeProgress.STATUS_FAILED : XfeProgress.STATUS_COMPLETE;
        for (int i = 0; i < paths.size() && status == XfeProgress.STATUS_COMPLETE; i++) {
            String path = paths.get(i);
            File target = new File(root, path.substring(paths.get(0).length()));
            String address = QueryParam.toQueryString(url, QueryParam.ofName(path), QueryParam.ofUuid(file.uuid),
                    QueryParam.ofLength(file.size), QueryParam.ofOffset(progress.readLen));
            status = download(address, target, progress, listener);
            if (status != XfeProgress.STATUS_COMPLETE && target.isFile()) {
                target.delete();
            }
        }
        progress.updateSpeed();
        listener.onProgress(status, progress);
    }

    /**
     * POSTs the file's bytes with its name and category to the peer.
     */
    public void uploadFile(String url, FileInfo file, TransferListener listener) {
        File source = new File(file.path);
        XfeProgress progress = new XfeProgress(file.uuid, source.length());
        progress.name = file.path;
        String address = QueryParam.toQueryString(url, QueryParam.ofName(file.getDisplayName()),
                QueryParam.ofUuid(file.uuid), QueryParam.ofType(file.type));
        int status = upload(address, source, progress, listener);
        progress.updateSpeed();
        listener.onProgress(status, progress);
    }

    /**
     * POSTs a folder entry by entry, root first: the root goes by the folder's name, the others by
     * their path under it; type 20 marks a folder, 10 a file.
     */
    public void uploadApp(String url, FileInfo file, TransferListener listener) {
        ArrayList<String> paths = FileScanner.parseJsonArray(FileScanner.toJsonPaths(file.path));
        XfeProgress progress = new XfeProgress(file.uuid, file.getSize());
        progress.name = file.path;

        int status = paths.isEmpty() ? XfeProgress.STATUS_FAILED : XfeProgress.STATUS_COMPLETE;
        for (int i = 0; i < paths.size() && status == XfeProgress.STATUS_COMPLETE; i++) {
            File entry = new File(paths.get(i));
            String name = i == 0 ? file.getDisplayName() : paths.get(i).substring(paths.get(0).length() + 1);
            String address = QueryParam.toQueryString(url, QueryParam.ofName(name), QueryParam.ofUuid(file.uuid),
                    QueryParam.ofLength(progress.totalLen), QueryParam.ofOffset(progress.readLen),
                    QueryParam.ofType(entry.isDirectory() ? FileInfo.TYPE_DIR : FileInfo.TYPE_FILE),
                    QueryParam.ofSize(paths.size()), QueryParam.ofIndex(i));
            status = upload(address, entry, progress, listener);
        }
        progress.updateSpeed();
        listener.onProgress(status, progress);
    }

    protected HttpURLConnection open(String url, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }

    protected boolean ping(String url, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, timeout, timeout);
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    // GETs one body into target; an answer marked "custom-type: 1" is a folder, made with no body.
    // The server answers a missing file with a 404 text; a text answer counts as failed too.
    protected int download(String url, File target, XfeProgress progress, TransferListener listener) {
        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            conn = open(url, TIMEOUT, READ_TIMEOUT);
            String type = conn.getContentType();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK || (type != null && type.startsWith("text/"))) {
                return XfeProgress.STATUS_FAILED;
            }
            if ("1".equals(conn.getHeaderField("custom-type"))) {
                target.mkdirs();
                return XfeProgress.STATUS_COMPLETE;
            }
            File parent = target.getParentFile();
            if (!parent.exists()) parent.mkdirs();
            out = new FileOutputStream(target);
            return copy(conn.getInputStream(), out, progress, listener);
        } catch (IOException e) {
            e.printStackTrace();
            return XfeProgress.STATUS_FAILED;
        } finally {
            closeQuietly(out);
            if (conn != null) conn.disconnect();
        }
    }

    // POSTs the bytes of source (none for a folder) with their Content-Length.
    protected int upload(String url, File source, XfeProgress progress, TransferListener listener) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            long length = source.isDirectory() ? 0 : source.length();
            conn = open(url, TIMEOUT, READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (length <= Integer.MAX_VALUE) {
                conn.setFixedLengthStreamingMode((int) length);
            } else {
                conn.setFixedLengthStreamingMode(length);
            }
            OutputStream out = conn.getOutputStream();
            if (length > 0) {
                in = new FileInputStream(source);
                int status = copy(in, out, progress, listener);
                if (status != XfeProgress.STATUS_COMPLETE) return status;
            }
            out.close();
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? XfeProgress.STATUS_COMPLETE : XfeProgress.STATUS_FAILED;
        } catch (IOException e) {
            e.printStackTrace();
            return XfeProgress.STATUS_FAILED;
        } finally {
            closeQuietly(in);
            if (conn != null) conn.disconnect();
        }
    }

    // Copies in to out, reporting STATUS_UPDATE every 512 KiB when a listener is given; stops with
    // STATUS_CANCEL when the thread is interrupted.
    protected int copy(InputStream in, OutputStream out, XfeProgress progress, TransferListener listener) throws IOException {
        byte[] buffer = new byte[16384];
        long sinceReport = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            if (Thread.currentThread().isInterrupted()) return XfeProgress.STATUS_CANCEL;
            out.write(buffer, 0, read);
            if (listener == null) continue;
            progress.readLen += read;
            sinceReport += read;
            if (sinceReport >= PROGRESS_STEP && progress.readLen < progress.totalLen) {
                sinceReport = 0;
                progress.updateSpeed();
                listener.onProgress(XfeProgress.STATUS_UPDATE, progress);
            }
        }
        return XfeProgress.STATUS_COMPLETE;
    }

    protected void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
