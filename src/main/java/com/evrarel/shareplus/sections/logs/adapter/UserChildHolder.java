/*
 * Holds one file cell of a UserXfeLogsAdapter section and binds it from the adapter's groups. bind
 * looks up the XfeMessage at sectionPosition and the FileInfo at itemPosition, both inherited from
 * GridViewHolder. Those positions must point at this cell before bind or onClick runs. onClick
 * does the same lookup and opens the file together with the rest of its message's files.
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
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;

import java.util.ArrayList;

public class UserChildHolder extends GridViewHolder implements View.OnClickListener {

    public View itemFrame;
    public ImageView thumbView;
    public TextView nameView;
    public TextView sizeView;
    public AppImageButton statusButton;

    final UserXfeLogsAdapter adapter;
    public UserChildHolder(UserXfeLogsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        itemView.setOnClickListener(this);

        itemFrame = itemView.findViewById(R.id.vgItemFrame);
        thumbView = (ImageView)itemView.findViewById(R.id.imvFileImage);
        nameView = (TextView)itemView.findViewById(R.id.txvFileName);
        sizeView = (TextView)itemView.findViewById(R.id.txvFileSize);
        statusButton = (AppImageButton)itemView.findViewById(R.id.btnXfeStatus);


        // Every cell frame gets the adapter's itemWidth, so three cells plus margins fill a row.
        // The frame's parent must be a FrameLayout for this cast to work.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)itemFrame.getLayoutParams();
        params.width = adapter.itemWidth;
        itemFrame.setLayoutParams(params);
    }

    public void bind() {
        XfeMessage message = (XfeMessage)adapter.groups.get(sectionPosition);
        FileInfo file = (FileInfo)message.fileList.get(itemPosition);
        FileUtils.loadIconWithFallback(file, thumbView);
        int status = file.xfeStatus;
        // Files in a message the current user owns hide the status button. INVISIBLE keeps its
        // space, so the cell layout matches that of received files.
        if(message.isOwner(adapter.currentUserId)) {
            statusButton.setVisibility(View.INVISIBLE);
        } else {
            statusButton.setVisibility(View.VISIBLE);
            // A status of 1 shows the finished icon. Every other value, including 0 and negatives,
            // shows the error icon.
            if(status == 1) {
                statusButton.setImageResource(R.drawable.icon_xfe_finish);
            } else {
                statusButton.setImageResource(R.drawable.icon_xfe_error);
            }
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
        // The whole file list of the message is passed along with the clicked file.
        ActivityLauncher.openFileForEdit(itemView.getContext(), file, files);
    }
}
