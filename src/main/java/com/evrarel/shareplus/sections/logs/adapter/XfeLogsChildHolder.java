/*
 * Holds one file cell of XfeLogsAdapter and binds it from the adapter's groups, using the
 * XfeMessage at sectionPosition and the FileInfo at itemPosition. Those positions, kept by
 * GridViewHolder, must be set before bind or onClick runs. The status button stays visible for
 * every file, whether sent or received. A tap opens the file together with the other files of its
 * message.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;

import java.util.ArrayList;

public class XfeLogsChildHolder extends GridViewHolder implements View.OnClickListener {

    public View itemFrame;
    public ImageView thumbView;
    public TextView nameView;
    public TextView sizeView;
    public AppImageButton statusButton;

    final XfeLogsAdapter adapter;
    public XfeLogsChildHolder(XfeLogsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // The cell was inflated with no parent, so it gets full width and content height here. The
        // whole cell is the click target.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        itemView.setOnClickListener(this);

        itemFrame = itemView.findViewById(R.id.vgItemFrame);
        thumbView = (ImageView)itemView.findViewById(R.id.imvFileImage);
        nameView = (TextView)itemView.findViewById(R.id.txvFileName);
        sizeView = (TextView)itemView.findViewById(R.id.txvFileSize);
        statusButton = (AppImageButton)itemView.findViewById(R.id.btnXfeStatus);


        // The frame takes adapter.itemWidth, so three cells and their margins fill a row. If the
        // frame's parent is not a FrameLayout, this cast throws.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)itemFrame.getLayoutParams();
        params.width = adapter.itemWidth;
        itemFrame.setLayoutParams(params);

    }

    public void bind() {
        // Both lookups cast raw list elements, so groups must hold XfeMessage objects and each
        // fileList must hold FileInfo objects.
        XfeMessage message = (XfeMessage)adapter.groups.get(sectionPosition);
        FileInfo file = (FileInfo)message.fileList.get(itemPosition);
        FileUtils.loadIconWithFallback(file, thumbView);
        // A finished file shows the finished icon. Every other status shows the error icon.
        if(file.xfeStatus == XfeProgress.STATUS_COMPLETE) {
            statusButton.setImageResource(R.drawable.icon_xfe_finish);
        } else {
            statusButton.setImageResource(R.drawable.icon_xfe_error);
        }

        sizeView.setText(file.getFormattedSize());
        // image items show no file name
        if(file.type == FileInfo.TYPE_IMAGE) return;
        nameView.setText(file.name);
    }

    /**
     * Handling item click events
     */
    @Override
    public void onClick(View v) {
        ArrayList files = ((XfeMessage)adapter.groups.get(sectionPosition)).fileList;
        FileInfo file = (FileInfo)files.get(itemPosition);
        // The full fileList goes along with the clicked file, in list order.
        ActivityLauncher.openFileForEdit(itemView.getContext(), file, files);
    }
}
