/*
 * Pairs a section index with a file index inside it, as located by
 * FileTransferAdapter.findPosition.
 */
package com.evrarel.shareplus.sections.xfe.adapter;

public class ItemPosition {
    final FileTransferAdapter adapter;

    public int groupIndex;
    public int itemIndex;

    public ItemPosition(FileTransferAdapter adapter, int groupIndex, int itemIndex) {
        this.adapter = adapter;
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
    }

}
