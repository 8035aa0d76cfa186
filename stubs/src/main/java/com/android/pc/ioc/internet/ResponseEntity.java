// Stand-in for the IoC framework (com.android.pc.ioc) ResponseEntity: the answer to one HTTP request.
package com.android.pc.ioc.internet;

public class ResponseEntity {

	private String content;

	public String getContentAsString() {
		return content;
	}

	public void setContentAsString(String content) {
		this.content = content;
	}
}
