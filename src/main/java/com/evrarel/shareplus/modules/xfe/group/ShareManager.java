/*
 * Process-wide singleton that holds the files offered for browser download and renders them as one
 * self-contained HTML page. Callers fill the list with setFiles, add or clear, and toHtml reads
 * the current list on every call, so the page always shows the latest contents. Each row takes its
 * link and images from ThumbnailHelper paths, and clicking a row sends the browser to that file's
 * download path. It also keeps every path offered to peers or on the page, and the server sends
 * only what lies there.
 */
package com.evrarel.shareplus.modules.xfe.group;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrarel.shareplus.modules.store.files.ThumbnailHelper;
import com.evrarel.shareplus.modules.store.model.FileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareManager {
    private static ShareManager instance;

    /**
     * Shared by every getInstance caller and held in a plain ArrayList, so changing it on another
     * thread while toHtml iterates can throw ConcurrentModificationException.
     */
    private ArrayList<FileInfo> fileList = new ArrayList<>();

    /**
     * The canonical paths of every file and folder offered since the last clear, to peers or on
     * the page; the server sends only these and what lies in such folders.
     */
    private final Set<String> offered = Collections.synchronizedSet(new HashSet<String>());

    private ShareManager() {
    }

    public static synchronized ShareManager getInstance() {
        if (instance == null)
            instance = new ShareManager();
        return instance;
    }

    /**
     * Builds the whole page in memory on each call: fixed CSS, a script whose onDownload sets
     * location.href, then one row per file. An empty list gives a page with only the header and
     * the notice.
     */
    @NonNull
    public String toHtml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\r\n");
        sb.append("<html>\r\n");
        sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n");
        sb.append("<meta name=\"viewport\" content=\"width=device-width,height=device-height,initial-scale=1,target-densitydpi=high-dpi,user-scalable=no\">");
        sb.append("<title>Share+</title>");
        sb.append("<style type=\"text/css\">\r\n");
        sb.append("body{width:100%;font-family:微软雅黑,宋体;font-size:0.9em;color:#323131;background-color:#efefef;padding: 0px;margin: 0px;}\r\n");
        sb.append("h1{height: 60px;color: #ffffff;margin: 0px;padding-left:32px;background: #2A92FB; display: -ms-flex;display:-webkit-box;display: flex;display:-webkit-flex;-webkit-box-align: center;align-items:center;-webkit-margin-before: 0px;-webkit-margin-after: 0px;}\r\n");
        sb.append("p.text{font-size: 1em;color:#ffffff;width: 100%;background-color:#ff8800;margin: 0px;text-align: center;padding: 4px 0px 4px 0px;}\r\n");
        sb.append("dl{padding: 0px;margin: 0px}\r\n");
        sb.append("dt:hover{background:#F3F4F4;}\r\n");
        sb.append("dt:active{background: #F3F4F4}\r\n");
        sb.append(".flex-container {height: 72px;display:-webkit-box;display: -ms-flex;display:-webkit-flex;display:flex;-webkit-box-align: center;align-items:center;background-color: #ffffff;margin: 0px;padding: 0px;}\r\n");
        sb.append("div.main{display:-webkit-box;display:-ms-flex;display:-webkit-flex;display:flex;-webkit-box-align: center;align-items: center;-webkit-box-flex: 1.0;-webkit-flex-grow: 1;flex-grow: 1;flex-shrink: 1; -webkit-flex-shrink: 1;border-bottom: 1px groove #efefef;width: auto;height: 100%;}\r\n");
        sb.append("div.container{-webkit-box-flex: 1.0;-webkit-flex-grow: 1;flex-grow: 1;flex-shrink: 1; -webkit-flex-shrink: 1;width: 100%;height: auto;margin: 0px;padding:0px;}\r\n");
        sb.append("div.text{display:-webkit-box;display:-ms-flex;display:-webkit-flex;display:flex;box-lines: single;-webkit-box-lines:single;overflow: hidden;text-overflow: ellipsis;white-space:nowrap;min-width: 4em}\r\n");
        sb.append("img.left{width:45px;height:45px;min-width:45px;min-height:45px;-webkit-box-align:center;align-items: center;padding: 0px 24px 0px 24px;}\r\n");
        sb.append("img.right{width:24px;height:24px;min-width:24px;min-height:24px;margin-left:auto;padding-right:30px;padding-left:16px}\r\n");
        sb.append("</style>\r\n");
        sb.append("<script language=\"javascript\">\r\n");
        // Row clicks call this with the file's download path, which the browser then requests.
        sb.append("function onDownload(var1){location.href=var1;}\r\n");
        sb.append("</script>\r\n");
        sb.append("</head>\r\n");
        sb.append("<body>\r\n");
        sb.append("<h1>Share+</h1>");
        sb.append("<p class=\"text\">Not support folder to download</p>\r\n");
        sb.append("<dl>\r\n");
        // Each row holds a left thumbnail from getThumbPath, the name escaped with htmlEncode so
        // characters such as < and & show as text, and a right-side icon that is the same for
        // every row.
        for (FileInfo file : fileList) {
            sb.append("<dt class=\"flex-container\" onclick=\"onDownload('")
                    .append(ThumbnailHelper.getDownloadPath(file))
                    .append("')\"><img src=\"")
                    .append(ThumbnailHelper.getThumbPath(file))
                    .append("\" class=\"left\"><div class=\"main\"><div class=\"container\"><div class=\"text\">")
                    .append(TextUtils.htmlEncode(file.name))
                    .append("</div></div><img src=\"")
                    .append(ThumbnailHelper.getDownloadThumbPath())
                    .append("\" class=\"right\"></div><dt>\r\n");
        }
        sb.append("</dl>\r\n");
        sb.append("</body>\r\n");
        sb.append("</html>");

        return sb.toString();
    }

    /**
     * Empties the list and the offered paths but keeps the singleton; the next toHtml renders no rows.
     */
    public void clear() {
        this.fileList.clear();
        offered.clear();
    }

    public void offer(List<FileInfo> files) {
        for (FileInfo file : files) {
            try {
                offered.add(new File(file.path).getCanonicalPath());
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * True for an offered path or one inside an offered folder, once "." and ".." are resolved.
     */
    public boolean isOffered(File file) {
        try {
            for (File f = file.getCanonicalFile(); f != null; f = f.getParentFile()) {
                if (offered.contains(f.getPath())) return true;
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    /**
     * Null is ignored; unlike setFiles, no type filter is applied here, and the same file can be
     * added twice.
     */
    public void add(FileInfo file) {
        if (file == null)
            return;
        offer(Collections.singletonList(file));
        this.fileList.add(file);
    }

    /**
     * Replaces rather than appends: old entries are cleared first, so passing a file, a folder and
     * another file leaves exactly the two files.
     */
    public void setFiles(ArrayList<FileInfo> files) {
        this.fileList.clear();
        offer(files);
        // folders cannot be downloaded from the page
        for (FileInfo file : files) {
            if (file.type != FileInfo.TYPE_DIR)
                this.fileList.add(file);
        }
    }
}
