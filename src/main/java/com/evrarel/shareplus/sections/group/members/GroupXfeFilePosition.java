/*
 * Pair of indices from findFilePosition locating a file: message in groups, file in its fileList.
 */
package com.evrarel.shareplus.sections.group.members;

public class GroupXfeFilePosition {
    final GroupXfeAdapter adapter;

    public int groupIndex;
    public int childIndex;

    public GroupXfeFilePosition(GroupXfeAdapter adapter, int groupIndex, int childIndex) {
        this.adapter = adapter;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }
}
