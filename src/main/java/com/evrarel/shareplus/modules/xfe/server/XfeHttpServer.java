/*
 * Answers HTTP requests by exact URI. serve dispatches each request to a handler that does one of
 * these: streams an offered file out, writes an uploaded file or directory entry under
 * per-category storage folders, returns a thumbnail, or passes a POST body to the group or session
 * manager. Upload and download handlers report progress to the TransferListener as XfeProgress
 * objects keyed by a uuid. The listener is optional and is checked for null before each call. A
 * directory upload spans several requests that share a uuid, and dirPaths keeps that uuid's root
 * folder between them.
 */
package com.evrarel.shareplus.modules.xfe.server;

import android.text.TextUtils;

import com.evrarel.shareplus.utils.FileUtils;
import com.evrarel.shareplus.utils.Logger;
import com.evrarel.shareplus.modules.transfer.loader.FileTypeHelper;
import com.evrarel.shareplus.modules.server.HttpRequest;
import com.evrarel.shareplus.modules.server.HttpResponse;
import com.evrarel.shareplus.modules.server.HttpServer;
import com.evrarel.shareplus.modules.server.HttpStatus;
import com.evrarel.shareplus.modules.server.StreamListener;
import com.evrarel.shareplus.modules.store.files.StorePathUtils;
import com.evrarel.shareplus.modules.store.files.ThumbnailHelper;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.listener.TransferListener;
import com.evrarel.shareplus.modules.xfe.group.GroupManager;
import com.evrarel.shareplus.modules.xfe.group.NetworkAddressHelper;
import com.evrarel.shareplus.modules.xfe.group.SessionManager;
import com.evrarel.shareplus.modules.xfe.group.ShareManager;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;
import com.evrarel.shareplus.modules.xfer.http.StreamReader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class XfeHttpServer extends HttpServer {

    protected static final String TAG = XfeHttpServer.class.getSimpleName();
    protected TransferListener listener;
    /**
     * Maps a directory upload's uuid to the root folder chosen on its first request. uploadDir
     * removes the entry after the entry whose index is size-1, or after any failure. Until then,
     * every request with that uuid writes into the same folder.
     */
    protected HashMap dirPaths;

    public XfeHttpServer() {
        super(NetworkAddressHelper.serverAddress, 1227);
        dirPaths = new HashMap();
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    // Serve a text response
    protected HttpResponse textResponse(String text)
    {
        return newTextResponse(HttpStatus.OK, "text/plain", text);
    }

    // True when file lies inside folder once "." and ".." are resolved
    protected static boolean isInside(File folder, File file) {
        try {
            // Appending the separator makes the folder itself fail, and so do siblings that share
            // a prefix. For folder /data/a, the file /data/a/x passes, but /data/ab/x fails, and
            // so does /data/a/../b, which is /data/b canonically. If a canonical path cannot be
            // resolved, the file counts as outside.
            return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // Cancel transfer
    protected void cancelTransfer(HttpRequest request) {
        // The uuid is read before the listener check. The cancel event carries a progress built
        // from that uuid alone, with no lengths.
        String uuid = NetworkAddressHelper.getUuid(request.getParameters());
        if (listener == null) return;
        listener.onProgress(XfeProgress.STATUS_CANCEL, new XfeProgress(uuid));
    }

    // Serve download request
    protected HttpResponse serveDownload(HttpRequest request) {
        String filePath = NetworkAddressHelper.getPath(request.getParameters());
        Logger.log(TAG, "DownloadPath->" + filePath);
        try {
            File targetFile = new File(filePath);
            // Only files that ShareManager reports as offered are served. Anything else throws
            // FileNotFoundException and takes the same 404 path as a missing file.
            if (!ShareManager.getInstance().isOffered(targetFile)) throw new FileNotFoundException(filePath);
            FileInputStream fileInputStream = new FileInputStream(targetFile);
            HttpResponse response =  newStreamResponse(HttpStatus.OK, "application/octet-stream", fileInputStream);
            response.addHeader("content-length", String.valueOf((targetFile).length()));
            response.addHeader("content-disposition", "attachment;filename=" + targetFile.getName());
            return response;
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            return newTextResponse(HttpStatus.NOT_FOUND, "text/plain", "Error 404: File not found");
        }
    }

    // Serve dir download request
    protected HttpResponse serveDirDownload(HttpRequest request) {
        Map<String, String> params = request.getParameters();
        String filePath = NetworkAddressHelper.getPath(params);
        String uuid = NetworkAddressHelper.getUuid(params);
        long fileLength = NetworkAddressHelper.getLength(params);
        long offset = NetworkAddressHelper.getOffset(params);

        // Progress starts at the offset the client sends rather than at zero, and fileLength is
        // the total that readLen is compared against.
        XfeProgress progress = new XfeProgress(uuid, fileLength);
        progress.lastReadLen = offset;
        progress.readLen = offset;

        Logger.log(TAG, "DownloadDir:" + filePath);
        try {
            File targetFile = new File(filePath);
            if (!ShareManager.getInstance().isOffered(targetFile)) throw new FileNotFoundException(filePath);
            HttpResponse response;
            // A directory answers with an empty body and custom-type 1, and gets no stream
            // listener. A regular file streams its contents with custom-type 0.
            if (targetFile.isDirectory()) {
                byte[] bytes = {};
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                response =  newStreamResponse(HttpStatus.OK, "application/octet-stream", byteArrayInputStream);
                response.addHeader("content-length", String.valueOf(0));
                response.addHeader("custom-type", String.valueOf(1));
            }else {
                FileInputStream fileInputStream = new FileInputStream(targetFile);
                response =  newStreamResponse(HttpStatus.OK, "application/octet-stream", fileInputStream);
                response.addHeader("content-length", String.valueOf((targetFile).length()));
                response.addHeader("custom-type", String.valueOf(0));

                progress.resetStartTime();
                // This local listener shadows the field only inside this block. The check below
                // uses the TransferListener field.
                StreamListener listener = new SendProgressListener(this, progress, fileLength);
                response.setStreamListener(listener);
            }

            // This runs when the response is built, before any bytes are sent, so it fires only
            // when the offset already reaches the total, e.g. offset 500 with length 500. For a
            // directory, which has no stream listener, this is the only completion report.
            if (progress.readLen >= fileLength) {
                if (listener != null) {
                    progress.updateSpeed();
                    listener.onProgress(XfeProgress.STATUS_COMPLETE, progress);
                }
            }
            return response;
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            return newTextResponse(HttpStatus.NOT_FOUND, "text/plain", "Error 404: File not found");
        }
    }

    // Serve file download request
    protected HttpResponse serveFileDownload(HttpRequest request) {
        Map<String, String> params = request.getParameters();
        String filePath = NetworkAddressHelper.getPath(params);
        String uuid = NetworkAddressHelper.getUuid(params);

        Logger.log(TAG, "DownloadFile->" + filePath);
        try {
            File targetFile = new File(filePath);
            if (!ShareManager.getInstance().isOffered(targetFile)) throw new FileNotFoundException(filePath);
            // The length is read before the stream opens and serves both as content-length and as
            // the progress total for SendProgressListener.
            long fileLength = targetFile.length();
            FileInputStream fileInputStream = new FileInputStream(targetFile);
            HttpResponse response = newStreamResponse(HttpStatus.OK, "application/octet-stream", fileInputStream);
            response.addHeader("content-length", String.valueOf(fileLength));

            XfeProgress progress = new XfeProgress(uuid, fileLength);
            StreamListener listener = new SendProgressListener(this, progress, fileLength);
            response.setStreamListener(listener);

            return response;
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            return newTextResponse(HttpStatus.NOT_FOUND, "text/plain", "Error 404: File not found");
        }
    }


    protected HttpResponse serveThumb(HttpRequest request) {
        Map<String, String> params = request.getParameters();
        int category = NetworkAddressHelper.getCategory(params);
        String filePath = NetworkAddressHelper.getPath(params);
        Logger.log("DownloadThumb", "FilePath->" + filePath);
        // The thumbnail path is derived from the category and the requested path. When no
        // thumbnail can be opened, the stream is null and the reply is a 404.
        String thumbnail = ThumbnailHelper.getThumbnailPath(category, filePath);
        InputStream fileInputStream = FileUtils.openInputStream(thumbnail);
        if (fileInputStream == null) {
            return newTextResponse(HttpStatus.NOT_FOUND, "text/plain", "Error 404: File not found");
        }
        return newStreamResponse(HttpStatus.OK, "application/octet-stream", fileInputStream);
    }

    // Process group POST data
    protected String readGroupBody(HttpRequest request) {
        String contentLength = (String)request.getHeaders().get("content-length");
        // A missing or empty header makes bodyLength 0, so the loop stops after the first read
        // that returns data. A non-numeric header throws NumberFormatException out of this method.
        long bodyLength = TextUtils.isEmpty(contentLength) ? 0 : Long.parseLong(contentLength);
        Logger.log(TAG, "ContentLen->" + bodyLength);

        InputStream inputStream = request.getInputStream();

        byte[] buffer = new byte[16384];
        int total = 0;
        int read;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Reads 16 KiB chunks until end of stream or until at least bodyLength bytes have
            // arrived. Each chunk is kept whole, so the body can exceed bodyLength if the last
            // read delivers extra bytes.
            while ((read = inputStream.read(buffer)) != -1) {
                body.write(buffer, 0, read);
                total += read;
                if (total >= bodyLength) {
                    break;
                }
            }
        }catch (IOException e) {
            // After a read error the empty string goes back to serve, which still sends it as a
            // 200 text body.
            e.printStackTrace();
            return "";
        }

        String clientIp = (String)request.getHeaders().get("http-client-ip");
        // The client IP comes from the http-client-ip request header. GroupManager's reply to the
        // UTF-8 body becomes the response text.
        return GroupManager.getInstance().handleRequest(clientIp, new String(body.toByteArray(), Charset.forName("UTF-8")));
    }

    // Process P2P POST data
    protected String readP2pBody(HttpRequest request) {
        String contentLength = (String)request.getHeaders().get("content-length");
        long bodyLength = TextUtils.isEmpty(contentLength) ? 0 : Long.parseLong(contentLength);
        Logger.log(TAG, "ContentLen->" + bodyLength);

        InputStream inputStream = request.getInputStream();

        byte[] buffer = new byte[16384];
        int total = 0;
        int read;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            while ((read = inputStream.read(buffer)) != -1) {
                body.write(buffer, 0, read);
                total += read;
                if (total >= bodyLength) {
                    break;
                }
            }
        }catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        String clientIp = (String)request.getHeaders().get("http-client-ip");
        // Reads the body the same way as readGroupBody, but the decoded body and client IP go to
        // SessionManager, whose reply becomes the response text.
        return SessionManager.getInstance().handleRequest(clientIp, new String(body.toByteArray(), Charset.forName("UTF-8")));
    }

    // Serve share
    protected HttpResponse serveShare(HttpRequest request) {
        String result = ShareManager.getInstance().toHtml();
        return newMessageResponse(result);
    }

    // False when the file could not be written whole
    protected boolean uploadFile(HttpRequest request) {
        String contentLength = (String)request.getHeaders().get("content-length");
        // content-length gives the file size. A missing or non-numeric header makes parseLong
        // throw here, outside the try, so the exception propagates out of serve instead of
        // producing the 500 reply.
        long fileLength = Long.parseLong(contentLength);
        Logger.log(TAG, "FileLength->" + fileLength);

        Map<String, String> params = request.getParameters();
        String filePath = NetworkAddressHelper.getPath(params);
        String uuid = NetworkAddressHelper.getUuid(params);
        int category = NetworkAddressHelper.getCategory(params);
        // The category and the requested path give the destination, and this resolved path is both
        // the write target and the progress name.
        String rootPath = StorePathUtils.getAvailablePath(StorePathUtils.getCategoryPath(category, filePath));
        String fileName = new File(rootPath).getName();

        File targetFile  = new File(rootPath);
        // Returns false, which serve answers with 500, for any target whose canonical path is not
        // strictly under the category root. Parent folders are created only after this check
        // passes.
        if (!isInside(new File(StorePathUtils.getCategoryPath(category, "")), targetFile)) return false;
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }

        XfeProgress progress = new XfeProgress(uuid, fileLength);
        progress.name = rootPath;

        BufferedOutputStream bos = null;
        try {
            StreamReader reader = new StreamReader(request.getInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(targetFile));

            int size = 0;
            // Counts the bytes received since the last UPDATE event.
            long sendSinceFlush = 0;
            byte[] buffer = new byte[16384];

            progress.resetStartTime();
            // A zero-length upload reads nothing and reports COMPLETE at once. Opening the
            // FileOutputStream above has already left an empty file.
            if (fileLength != 0) {
                while ((size = reader.read(buffer)) != -1) {
                    bos.write(buffer, 0, size);
                    progress.readLen += size;
                    // Stops as soon as the declared length is reached and reports COMPLETE. Any
                    // further bytes on the stream stay unread.
                    if (progress.readLen >= fileLength) {
                        if (listener != null) {
                            progress.updateSpeed();
                            listener.onProgress(XfeProgress.STATUS_COMPLETE, progress);
                        }
                        break;
                    }else {
                        sendSinceFlush += size;
                        // An UPDATE goes out after each 512 KiB (524288 bytes) received, which
                        // with 16384-byte reads is every 32 full chunks. The chunk that finishes
                        // the file is not counted, since COMPLETE covers it.
                        if (sendSinceFlush >= (512 * 1024)) {
                            sendSinceFlush = 0;
                            if (listener != null) {
                                progress.updateSpeed();
                                listener.onProgress(XfeProgress.STATUS_UPDATE, progress);
                            }
                        }
                    }
                }
                // Hitting end of stream short of content-length counts as a failure and goes to
                // the catch below, e.g. 700000 of 1000000 bytes.
                if (progress.readLen < fileLength) throw new IOException("Body ended at " + progress.readLen);
            }else {
                if (listener != null) {
                    progress.updateSpeed();
                    listener.onProgress(XfeProgress.STATUS_COMPLETE, progress);
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a short body, deletes the partial file and reports FAILED.
            // The finally block closes the stream either way.
            FileUtils.deleteRecursively(targetFile);
            if (listener != null)
                listener.onProgress(XfeProgress.STATUS_FAILED, progress);
            return false;
        }finally {
            closeQuietly(bos);
        }

        Logger.log(TAG, "UploadFile->" + fileName);
        return true;
    }


    // False when the entry could not be written whole
    protected boolean uploadDir(HttpRequest request) {
        // content-length is this request's body size, the bytes of one entry. The length parameter
        // is the total that progress is measured against, and offset is the progress already
        // reached before this entry. size is the entry count and index is this entry's position. A
        // missing or non-numeric parameter makes parseLong or parseInt throw out of this method.
        String contentLength = (String)request.getHeaders().get("content-length");
        long fileLength = Long.parseLong(contentLength);
        Logger.log(TAG, "FileLength->" + fileLength);

        Map<String, String> params = request.getParameters();
        String fileName = params.get("name");
        String uuid = params.get("uuid");
        long fileLen = Long.parseLong(params.get("length"));
        long offset = Long.parseLong(params.get("offset"));

        int fileType = Integer.parseInt(params.get("type"));
        int count = Integer.parseInt(params.get("size"));
        int index = Integer.parseInt(params.get("index"));

        //初始化文件
        String fileRootPath = (String)dirPaths.get(uuid);
        // The first request for a uuid picks and creates a root under the directory category and
        // records it, unless isInside rejects it first. Later requests with that uuid reuse the
        // recorded folder.
        if (TextUtils.isEmpty(fileRootPath)) {
            fileRootPath = StorePathUtils.getAvailablePath(StorePathUtils.getCategoryPath(FileInfo.TYPE_DIR, fileName));
            File targetRoot = new File(fileRootPath);
            if (!isInside(new File(StorePathUtils.getCategoryPath(FileInfo.TYPE_DIR, "")), targetRoot)) return false;
            if (!targetRoot.exists()) {
                targetRoot.mkdirs();
            }
            dirPaths.put(uuid, fileRootPath);
        }

        // The entry's relative name goes through getAvailablePath and is resolved under the root.
        // isInside then rejects names whose canonical form leaves the root, such as ../x.
        fileName = StorePathUtils.getAvailablePath(fileName);
        File targetFile = new File(fileRootPath, fileName);
        if (!isInside(new File(fileRootPath), targetFile)) return false;
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }

        // readLen starts at offset and grows by this entry's bytes, so it tracks the whole
        // directory: offset 700 plus a 300-byte body reaches a length of 1000.
        XfeProgress progress = new XfeProgress(uuid, fileLen);
        progress.name = fileRootPath;
        progress.lastReadLen = offset;
        progress.readLen = offset;

        // An entry with index 0 writes nothing and reads no body. Only the root setup above and
        // the completion and cleanup checks below run for it.
        if (index != 0) {
            BufferedOutputStream bos = null;
            try {
                // prepareFile runs before any body is read, even for an empty entry.
                FileTypeHelper.prepareFile(targetFile, fileType);

                // Only a non-empty body opens the target for writing. The local readLen counts
                // this entry's bytes against content-length, while progress.readLen counts toward
                // the whole transfer.
                if (fileLength > 0) {
                    StreamReader reader = new StreamReader(request.getInputStream());
                    bos = new BufferedOutputStream(new FileOutputStream(targetFile));

                    int size = 0;
                    int readLen = 0;
                    long sendSinceFlush = 0;
                    byte[] buffer = new byte[16384];
                    while ((size = reader.read(buffer)) != -1) {
                        bos.write(buffer, 0, size);
                        progress.readLen += size;
                        readLen += size;
                        // Stops at content-length and leaves any extra stream bytes unread. UPDATE
                        // fires every 512 KiB as in uploadFile, but COMPLETE is decided after the
                        // loop from the whole-transfer total.
                        if (readLen >= fileLength) {
                            break;
                        }else {
                            sendSinceFlush += size;
                            if (sendSinceFlush >= (512 * 1024)) {
                                sendSinceFlush = 0;

                                if (listener != null) {
                                    progress.updateSpeed();
                                    listener.onProgress(XfeProgress.STATUS_UPDATE, progress);
                                }
                            }
                        }
                    }
                    if (readLen < fileLength) throw new IOException("Body ended at " + readLen);
                }

            }catch (Exception e) {
                e.printStackTrace();
                // A failure deletes the whole root folder, including entries written by earlier
                // requests, and forgets the uuid. A later request with that uuid therefore starts
                // a new root.
                FileUtils.deleteFile(fileRootPath);
                dirPaths.remove(uuid);
                if (listener != null)
                    listener.onProgress(XfeProgress.STATUS_FAILED, progress);
                return false;
            }finally {
                closeQuietly(bos);
            }
        }

        // Fires for whichever entry brings the accumulated progress up to the total. An index-0
        // entry can fire it too when its offset already equals the length.
        if (progress.readLen >= fileLen) {
            if (listener != null) {
                progress.updateSpeed();
                listener.onProgress(XfeProgress.STATUS_COMPLETE, progress);
            }
        }

        // The entry with index size-1 ends the uuid's bookkeeping. Until it arrives, or a failure
        // occurs, the uuid stays mapped to its root.
        if (index == count - 1) {
            dirPaths.remove(uuid);
        }

        Logger.log(TAG, "DirUpload->" + fileName);
        return true;
    }

    /**
     * Accepts null, so finally blocks can call it when the stream was never opened. Close errors
     * are only printed.
     */
    protected final void closeQuietly(Closeable cl) {
        if (cl == null) return;
        try {
            cl.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HttpResponse serve(HttpRequest request) {
        // Routes on exact URI equality, so any URI not listed below, even one that differs only by
        // a trailing slash, falls through to the final 404.
        String uri = request.getUri();
        Logger.log(TAG, "RequestURI->" + uri);
        if (uri.equals("/ping")) {
            return textResponse("Ping Succeed");
        }
        if (uri.equals("/upload")) {
            // Both a rejected path and a failed write make the upload handlers return false, and
            // both are answered with 500.
            if (!uploadFile(request)) return newTextResponse(HttpStatus.INTERNAL_ERROR, "text/plain", "Code:500 Upload File: Failed");
            return textResponse("Code:200 Upload File: Succeed");
        }
        if (uri.equals("/upload/dir")) {
            if (!uploadDir(request)) return newTextResponse(HttpStatus.INTERNAL_ERROR, "text/plain", "Code:500 Upload Dir: Failed");
            return textResponse("Code:200 Upload Dir:  Succeed");
        }
        if (uri.equals("/download")) {
            return serveDownload(request);
        }
        if (uri.equals("/download/thumb")) {
            return serveThumb(request);
        }
        if (uri.equals("/download/file")) {
            return serveFileDownload(request);
        }
        if (uri.equals("/download/dir")) {
            return serveDirDownload(request);
        }
        if (uri.equals("/share")) {
            return serveShare(request);
        }
        if (uri.equals("/p2p")) {
            String body = readP2pBody(request);
            return textResponse(body);
        }
        if (uri.equals("/group")) {
            String body = readGroupBody(request);
            return textResponse(body);
        }

        // Always answers OK, whether or not a listener received the cancel event.
        if (uri.equals("/cancel")) {
            cancelTransfer(request);
            return textResponse("OK");
        }

        return newTextResponse(HttpStatus.NOT_FOUND, "text/plain", "Error 404: File not found");
    }
}
