/*
 * Holds one history record: type, sender, creation time, body, and an extension string from which
 * getMap lazily parses a key-value map.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.HashMap;
import java.util.Map;

public class History implements IUtility{
	private int type;
	private long senderId;
	private long createTime;
	private String body = "";
	private String extension = "";
	
	private Map<String, String> map = null;
	
	public History() {
		
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public int getType(){
		return type;
	}

	public void setSenderId(long senderId){
		this.senderId = senderId;
	}
	
	public long getSenderId(){
		return senderId;
	}
	
	public void setBody(String body){
		this.body = body;
	}
	
	public String getBody(){
		return body;
	}
	
	public void setCreateTime(long createTime){
		this.createTime = createTime;
	}
	
	public long getCreateTime(){
		return createTime;
	}
	
	public void setExtension(String extension){
		this.extension = extension;
	}
	
	public String getExtension(){
		return extension;
	}
	
	/**
	 * Parses once and caches the result. A non-null map or an empty extension returns at once, so
	 * an empty extension yields null, and a later setExtension does not refresh a map already
	 * built. Only the text between the first ">" and the last "<" is read.
	 */
	public Map<String, String> getMap() {
		if (map != null || "".equals(extension)) {
			return map;
		}
		map = new HashMap<String, String>();
        int start = extension.indexOf(">") + 1;
        int end = extension.lastIndexOf("<");
        String temp = extension.substring(start, end);
        // Each value runs to the next "<". Example: "<x><a>1</a><b>2</b></x>" gives temp
        // "<a>1</a><b>2</b>"; a=1, temp jumps to "a><b>2</b>", b=2, then "b>" has no "<".
        while (temp.contains("<")) {
            start = temp.indexOf("<");
            end = temp.indexOf(">", start);
            String key = temp.substring(start + 1, end);
            String value = temp.substring(end + 1, temp.indexOf("<", end));
            map.put(key, value);
            start = temp.indexOf(key+">", end + 1);
            if (start == -1)
                break;
            temp = temp.substring(start, temp.length());
        }
        return map;
    }
	
}
