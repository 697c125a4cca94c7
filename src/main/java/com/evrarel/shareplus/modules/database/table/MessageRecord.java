package com.evrarel.shareplus.modules.database.table;

/**
 * The name the group and session code gives the stored message row, whose own package also has a
 * wire XfeMessage; fromJson builds these, so parsed lists hold MessageRecords.
 */
public class MessageRecord extends XfeMessage {

	public MessageRecord() {
		super();
	}

	public MessageRecord(String messageId) {
		super(messageId);
	}

	@Override
	public MessageRecord clone() {
		return (MessageRecord) super.clone();
	}
}
