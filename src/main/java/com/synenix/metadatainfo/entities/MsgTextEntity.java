/*
 * Holds one row of the messages table as read back by the select queries: its id, its raw
 * "@^"-joined text, its status and its parsed type.
 */
package com.synenix.metadatainfo.entities;

import com.synenix.metadatainfo.enums.MsgType;
import com.synenix.metadatainfo.enums.Status;

import java.io.Serializable;

public class MsgTextEntity implements Serializable {
	private static final long serialVersionUID = -1646091593231527966L;
	public long id;
	public String msg;
	public Status status;
	public MsgType type;
	
	public MsgTextEntity(long id, String msg, Status status, MsgType type) {
		this.id = id;
		this.msg = msg;
		this.status = status;
		this.type = type;
	}

	@Override
	public String toString() {
		return "MsgTextEntity [id=" + id + ", status=" + status + ", msg="
				+ msg + ", type=" + type + "]";
	}

	/**
	 * Left with all default values when parsing in getOutgoingMsgs throws before its fields are
	 * set.
	 */
	public MsgTextEntity() {
		
	}

}
