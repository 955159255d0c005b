package com.synenix.metadatainfo.entities;

import com.synenix.metadatainfo.enums.MsgType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Message with a type, an id and a list of content values, flattened by getMessage into one
 * "@^"-separated string.
 */
public class MessageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public MsgType type;
	public ArrayList<String> content;
	public String userId;
	public long id;
	
	public MessageEntity () {
		
	}
	
	/**
	 * @param type - message type
	 * @param content - contained by array
	 * @param userId - id of the user
	 */
	
	public MessageEntity (MsgType type, ArrayList<String> content, String userId) {
		this.type = type;
		this.content = content;
		this.userId = userId;
	}
	
	/**
	 * @param type - message type
	 * @param content - which is holded by array
	 * @param userId - user id
	 * @param id - message id
	 */
	
	public MessageEntity (MsgType type, ArrayList<String> content, String userId, long id) {
		this.type = type;
		this.content = content;
		this.userId = userId;
		this.id = id;
	}

	
	/*
	 * Display the message entity object
	 */
	
	@Override
	public String toString() {
		return "MessageEntity [type=" + type + ", content=" + content
				+ ", userId=" + userId + ", id=" + id + "]";
	}
	
	/**
	 * get the message: type, id and content joined by "@^"
	 * @return
	 */
	public String getMessage() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(type.toString());
		buffer.append("@^");
		buffer.append(id);
		// A null content list throws here; an empty list yields just "type@^id".
		for(String value : content) {
			buffer.append("@^");
			buffer.append(value);
		}
		return buffer.toString();
	}
}
