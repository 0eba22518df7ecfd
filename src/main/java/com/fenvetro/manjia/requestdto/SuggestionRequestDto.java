/*
 * Holds three request parameters, token, msg_title and msg_content, set with chainable setters.
 * toMap turns them into a map whose keys match the field names.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class SuggestionRequestDto implements RequestDto {

	private String token;

	private String msg_title;

	private String msg_content;

	public String getToken() {
		return token;
	}

	public SuggestionRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public SuggestionRequestDto setMsg_title(String msg_title) {
		this.msg_title = msg_title;
		return this;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public SuggestionRequestDto setMsg_content(String msg_content) {
		this.msg_content = msg_content;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		// Each key is added only when its value is non-null, so the map holds zero to three
		// entries.
		if (getToken() != null) {
			map.put("token", getToken());
		}
		if (getMsg_title() != null) {
			map.put("msg_title", getMsg_title());
		}
		if (getMsg_content() != null) {
			map.put("msg_content", getMsg_content());
		}
		return map;
	}
}
