/*
 * Shows a strip of category badges (image, video, app, audio, file) counting picked files, and
 * draws a divider line along its top edge. The constructor builds the divider paint once, inflates
 * the badge layout and looks up the five AlertImageView badges. updateCounts tallies a list and
 * passes each count to its setter. Each setter hides its badge at zero and otherwise shows it with
 * the number. The setters can also be called directly to change one badge without a list.
 */
package com.evrarel.shareplus.sections.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.widgets.button.AlertImageView;

import java.util.ArrayList;

public class FilePickDetailView extends FrameLayout {

    protected AlertImageView imageView;
    protected AlertImageView videoView;
    protected AlertImageView appView;
    protected AlertImageView audioView;
    protected AlertImageView fileView;
    /**
     * Divider paint, reused on every draw pass; its stroke width is the standard divider size in
     * pixels, so that sets the thickness of the top line.
     */
    protected Paint paint;
    protected View contentView;

    public FilePickDetailView(Context context) {
        this(context, null);
    }

    public FilePickDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilePickDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int divideColor = ContextCompat.getColor(context, R.color.divider_gray_std);
        int dividerSize = getResources().getDimensionPixelSize(R.dimen.std_divider_size_px);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(divideColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(dividerSize);

        // Inflated with no parent, so the layout root's own size attributes are not applied; the
        // params below set its size instead, wrapping the width and filling the height.
        contentView = View.inflate(context, R.layout.layout_file_pick_deail, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(contentView, params);

        imageView = (AlertImageView) contentView.findViewById(R.id.imvImagePick);
        videoView = (AlertImageView) contentView.findViewById(R.id.imvVideoPick);
        appView = (AlertImageView) contentView.findViewById(R.id.imvAppPick);
        audioView = (AlertImageView) contentView.findViewById(R.id.imvAudioPick);
        fileView = (AlertImageView) contentView.findViewById(R.id.imvFilePick);
    }

    /**
     * Tallies the list by type code and shows one badge per category; codes outside the ones
     * checked are not counted anywhere. TYPE_FILE and TYPE_DIR both count as files, so folders picked
     * whole share the file badge.
     */
    public void updateCounts(ArrayList<FileInfo> fs) {
        int imageCount = 0;
        int videoCount = 0;
        int appCount = 0;
        int audioCount = 0;
        int fileCount = 0;
        // fs must not be null. An empty list gives zero for every category, which hides all five
        // badges.
        for (FileInfo fileInfo: fs) {
            if (fileInfo.type == FileInfo.TYPE_IMAGE) {
                imageCount ++;
            } else if (fileInfo.type == FileInfo.TYPE_VIDEO) {
                videoCount ++;
            } else if (fileInfo.type == FileInfo.TYPE_APP) {
                appCount ++;
            } else if (fileInfo.type == FileInfo.TYPE_AUDIO) {
                audioCount ++;
            } else if (fileInfo.type == FileInfo.TYPE_FILE || fileInfo.type == FileInfo.TYPE_DIR) {
                fileCount ++;
            }
        }

        setImageCount(imageCount);
        setVideoCount(videoCount);
        setAppCount(appCount);
        setAudioCount(audioCount);
        setFileCount(fileCount);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the divider is painted over them rather than being covered.
        super.dispatchDraw(canvas);
        int width = getWidth();
        // Before layout the width is 0 and there is no line to draw.
        if (width == 0) {
            return;
        }

        // The stroke is centred on y=0, so only its lower half lies inside the view's area.
        canvas.drawLine(0,0, width, 0, paint);
    }

    public View getContentView() {
        return contentView;
    }

    public void setAppCount(int number) {
        // Zero uses GONE so the badge takes no room in the strip; any other value, negative
        // included, shows the badge with that number. The other four setters follow the same rule
        // for their own badge.
        if (number == 0) {
            appView.setVisibility(GONE);
        } else {
            appView.setVisibility(VISIBLE);
            appView.setNumber(number);
        }
    }

    public void setAudioCount(int number) {
        if (number == 0) {
            audioView.setVisibility(GONE);
        } else {
            audioView.setVisibility(VISIBLE);
            audioView.setNumber(number);
        }
    }

    public void setFileCount(int number) {
        if (number == 0) {
            fileView.setVisibility(GONE);
        } else {
            fileView.setVisibility(VISIBLE);
            fileView.setNumber(number);
        }
    }

    public void setImageCount(int number) {
        if (number == 0) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            imageView.setNumber(number);
        }
    }

    public void setVideoCount(int number) {
        if (number == 0) {
            videoView.setVisibility(GONE);
        } else {
            videoView.setVisibility(VISIBLE);
            videoView.setNumber(number);
        }
    }
}
