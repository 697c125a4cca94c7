/*
 * Renders the given text as a QR code bitmap inside a dialog with close and share buttons.
 * showQrCode stores the text in the fragment arguments, and onCreate reads it back into text.
 * onCreateView then encodes it at the qrcode_image_size_sma pixel size. Share closes the dialog
 * first and then notifies the ShareListener if one is set.
 */
package com.evrarel.shareplus.sections.xfe.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.dialog.BaseDialogFragment;
import com.zxing.encoding.EncodingHandler;

public class QrCodeDialog extends BaseDialogFragment {

    protected String text = "";
    private ShareListener shareListener;

    public static QrCodeDialog showQrCode(FragmentManager fragmentManager, String text) {
        QrCodeDialog dialog = new QrCodeDialog();
        Bundle args = new Bundle();
        // The text travels through the arguments under EXTRA_TEXT, which onCreate reads back, so
        // the framework keeps it with the fragment rather than in a field.
        args.putString("EXTRA_TEXT", text);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "");
        return dialog;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = this.getArguments();
        text = args.getString("EXTRA_TEXT");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedBundle) {
        View view = layoutInflater.inflate(R.layout.dialog_qrcode, viewGroup, false);
        ImageView imvQRCodeImage = (ImageView) view.findViewById(R.id.imvQRCodeImage);
        // The size is read in pixels and used as the QR edge length. The bitmap is built on the
        // calling thread each time the view is created.
        int qrCodeSize = this.getActivity().getResources().getDimensionPixelSize(R.dimen.qrcode_image_size_sma);
        Bitmap bitmap = EncodingHandler.createQRCode(text, qrCodeSize);
        imvQRCodeImage.setImageBitmap(bitmap);

        AppImageButton btnClose = (AppImageButton) view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> {
            dismissAllowingStateLoss();
        });

        Button btnQRCodeShare = (Button) view.findViewById(R.id.btnQRCodeShare);
        btnQRCodeShare.setOnClickListener(v -> {
            // Dismisses before notifying, so the listener runs with the dialog already closing.
            // With no listener set, the press only closes the dialog.
            dismissAllowingStateLoss();
            if (shareListener != null) {
                shareListener.onShare();
            }

        });
        return view;
    }
}
