/*
 * Reads text from the first NDEF record of a received NFC intent, and builds MIME-typed NDEF
 * records for sending.
 */
package com.evrarel.shareplus.modules.xfe.group;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.nio.charset.Charset;

public class NfcMessageReader {
    /**
     * Expects the intent to carry at least one message with at least one record; a missing extra
     * or an empty array throws. The payload bytes are decoded with the platform default charset.
     */
    public static String readPayload(Intent data) {
        Parcelable[] msgs = data.getParcelableArrayExtra(
                NfcAdapter.EXTRA_NDEF_MESSAGES);
        NdefMessage msg = (NdefMessage) msgs[0];
        NdefRecord[] records = msg.getRecords();
        NdefRecord payload = records[0];
        return new String(payload.getPayload());
    }

    public static NdefRecord createRecord(String mimeType, byte[] data) {
        byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
        // The MIME type is encoded as US-ASCII bytes and the record id is left empty.
        return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], data);
    }

    /**
     * Offers the code to a phone that touches this one while the activity shows, as the message
     * that NfcHandlerActivity's filter takes; a phone without NFC offers nothing.
     */
    public static void offerCode(Activity activity, String code) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null) return;
        adapter.setNdefPushMessage(new NdefMessage(createRecord("application/com.evrarel.shareplus", code.getBytes())), activity);
    }
}
