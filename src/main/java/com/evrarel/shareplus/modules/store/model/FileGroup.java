/*
 * Named bucket of FileInfo items whose key comes from the constructor's path argument; equality
 * ignores case, so Music and music count as the same group.
 */
package com.evrarel.shareplus.modules.store.model;

import java.util.ArrayList;

public class FileGroup {
    public String title;
    public String key;
    public ArrayList<FileInfo> files;

    public FileGroup(String name, String path) {
        this.title = name;
        this.key = path;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            FileGroup other = (FileGroup) obj;
            return this.title.equalsIgnoreCase(other.title);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }
}
