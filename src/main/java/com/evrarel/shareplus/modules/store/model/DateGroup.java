/*
 * Named bucket of FileInfo items with a date; two groups are equal when their names match
 * exactly, and files stays null until a caller assigns it.
 */
package com.evrarel.shareplus.modules.store.model;

import java.util.ArrayList;

public class DateGroup {
    public String name = "";
    public ArrayList<FileInfo> files;
    public long date;

    public DateGroup() {
    }

    public DateGroup(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            DateGroup other = (DateGroup) obj;
            return this.name.equals(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }
}
