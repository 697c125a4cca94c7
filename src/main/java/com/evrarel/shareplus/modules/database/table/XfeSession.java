/*
 * Describes one conversation row of XfeSessionTable, whose schema CREATE_SQL supplies to
 * DatabaseHelper, and can travel through a Parcel.
 */
package com.evrarel.shareplus.modules.database.table;

import android.os.Parcel;
import android.os.Parcelable;

public class XfeSession implements Parcelable {

	public static final String TABLE_NAME = "XfeSessionTable";

	public static final String CREATE_SQL = "CREATE TABLE XfeSessionTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ "type INTEGER,"
		+ "time TEXT,"
		+ "sessionId TEXT,"
		+ "othName TEXT,"
		+ "othAvatar TEXT"
		+ ");";
	
	/**
	 * Values for type: a one-to-one session or a group session.
	 */
	public static final int TYPE_P2P = 0;
	public static final int TYPE_GROUP = 1;
	
	public int type;
	public String time = "";
	public String sessionId = "";
	public String othName = "";
	public String othAvatar = "";

	public XfeSession() {

	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them; changing one order without
	 * the other shifts every later field.
	 */
	protected XfeSession(Parcel in) {
		type = in.readInt();
		time = in.readString();
		sessionId = in.readString();
		othName = in.readString();
		othAvatar = in.readString();
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(time);
		dest.writeString(sessionId);
		dest.writeString(othName);
		dest.writeString(othAvatar);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this field by name to rebuild sessions from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new XfeSessionCreator();
}
