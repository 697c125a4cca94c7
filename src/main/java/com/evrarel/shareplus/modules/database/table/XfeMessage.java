/*
 * Holds one transfer message: the string and int fields mirror the columns of XfeMessageTable,
 * while owner, fileList and xfeSpeed live in memory and travel inside the jsonData string.
 * updateJsonData packs them into jsonData and parseJsonData unpacks them. toJsonObject calls the
 * first before serializing and fromJson calls the second after reading, so a round trip keeps
 * them. totalSize is never serialized and is filled lazily by computeTotalSize.
 */
package com.evrarel.shareplus.modules.database.table;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.utils.FileUtils;
import com.evrarel.shareplus.utils.IdUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XfeMessage implements Cloneable {

	public String messageId = "";
	public String sessionId = "";
	public String ownerId = "";
	public int type;
	public String time = "";
	public String jsonData = "" ;
	public String content = "";

	// Instance data
	public UserInfo owner;
	/**
	 * Holds FileInfo entries, as the cast in computeTotalSize assumes.
	 */
	public ArrayList fileList;
	public long xfeSpeed;
	/**
	 * Zero or less means not yet summed; see computeTotalSize.
	 */
	public long totalSize;

	public XfeMessage() {
		messageId = IdUtil.generateId();
	}

	public XfeMessage(String messageId) {
		this.messageId = messageId;
	}

	@NonNull
    public static ArrayList fromJsonArray(String jsonData) {
		ArrayList messageList = new ArrayList();

		try {
			 JSONArray jsonArray = new JSONArray(jsonData);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);
				XfeMessage message = fromJson(itemObject.toString());
				messageList.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return messageList;
	}

	@NonNull
	public static XfeMessage fromJson(String jsonData) {
		// getString and getInt throw on a missing key, so the fields after the first missing one
		// keep their defaults; parseJsonData still runs on whatever jsonData holds.
		XfeMessage message = new MessageRecord();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			message.sessionId = jsonObject.getString("sessionId");
			message.messageId = jsonObject.getString("messageId");
			message.ownerId = jsonObject.getString("ownerId");
			message.type = jsonObject.getInt("type");
			message.time = jsonObject.getString("time");
			message.jsonData = jsonObject.getString("jsonData");
			message.content = jsonObject.getString("content");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		message.parseJsonData();

		return message;
	}

	@NonNull
	public static JSONArray toJsonArray(ArrayList messageList) {

		JSONArray jsonArray = new JSONArray();
		for (Iterator iterator = messageList.iterator(); iterator.hasNext();) {
			XfeMessage message = (XfeMessage) iterator.next();
			JSONObject itemObject = message.toJsonObject();
			jsonArray.put(itemObject);
		}

		return jsonArray;
	}

	@NonNull
	public static String toJsonString(ArrayList messageList) {
		return toJsonArray(messageList).toString();
	}

	@NonNull
	public JSONObject toJsonObject() {
		JSONObject jsonObject;
		// Refreshes jsonData from owner, fileList and xfeSpeed so the output reflects the
		// in-memory state.
		updateJsonData();
		jsonObject = new JSONObject();

		try {
			jsonObject.put("sessionId", sessionId);
			jsonObject.put("messageId", messageId);
			jsonObject.put("ownerId", ownerId);
			jsonObject.put("type", type);
			jsonObject.put("time", time);
			jsonObject.put("jsonData", jsonData);
			jsonObject.put("content", content);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
	
	public boolean isOwner(String userId) {
		return ownerId.equals(userId);
	}

	public String getSpeedText() {
		return FileUtils.formatSize(xfeSpeed) + "/S";
	}

	public void updateJsonData() {
		try {
			JSONObject jsonObject = new JSONObject();
			if (owner != null) {
				jsonObject.put("owner", owner.toJson());
			}
			if (fileList != null) {
				jsonObject.put("files", FileInfo.listToJsonArray(fileList));
			}
			// owner and files are left out when null, but xfeSpeed is always written, which
			// parseJsonData reads with getLong.
			jsonObject.put("xfeSpeed", xfeSpeed);

			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public XfeMessage clone() {
		XfeMessage copy = null;
		try {
			copy = (XfeMessage) super.clone();
		} catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;

	}

	public void parseJsonData() {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);

			// optString yields an empty string when the key is absent; owner and fileList are
			// assigned before xfeSpeed is read, so a missing xfeSpeed still leaves them set.
			String userString = jsonObject.optString("owner", "");
			owner = UserInfo.fromJson(userString);

			String filesString = jsonObject.optString("files", "");
			fileList = FileInfo.fromJsonArray(filesString);

			xfeSpeed = jsonObject.getLong("xfeSpeed");


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getDescription(Context context) {
		computeTotalSize();
		return fileList.size() + context.getString(R.string.xfe_logger_file_suffix) + "/ " + FileUtils.formatSize(totalSize);
	}

	public void computeTotalSize() {
		// Sums only while totalSize is zero or less, so the first result is cached: files of 100
		// and 250 bytes give 350, and later calls keep 350 even if fileList changes.
		if (totalSize <= 0L && fileList != null) {
			long size = totalSize;

			FileInfo info;
			for (Iterator iterator = fileList.iterator(); iterator.hasNext();) {
				info = (FileInfo) iterator.next();
				size += info.size;
			}

			totalSize = size;
		}
	}
}
