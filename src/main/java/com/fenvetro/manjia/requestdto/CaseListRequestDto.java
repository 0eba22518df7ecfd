package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

/**
 * Paging parameters. start_index and recond_count are Integer rather than int, so null can mean
 * not set.
 */
public class CaseListRequestDto implements RequestDto {

	private String token;

	private String sub_type;

	private String case_id;

	private Integer start_index;

	private Integer recond_count;

	private String last_time;

	private String case_division;

	public String getToken() {
		return token;
	}

	public CaseListRequestDto setToken(String token) {
		this.token = token;
		return this;
	}

	public String getSub_type() {
		return sub_type;
	}

	public CaseListRequestDto setSub_type(String sub_type) {
		this.sub_type = sub_type;
		return this;
	}

	public String getCase_id() {
		return case_id;
	}

	public CaseListRequestDto setCase_id(String case_id) {
		this.case_id = case_id;
		return this;
	}

	public Integer getStart_index() {
		return start_index;
	}

	public CaseListRequestDto setStart_index(Integer start_index) {
		this.start_index = start_index;
		return this;
	}

	public Integer getRecond_count() {
		return recond_count;
	}

	public CaseListRequestDto setRecond_count(Integer recond_count) {
		this.recond_count = recond_count;
		return this;
	}

	public String getLast_time() {
		return last_time;
	}

	public CaseListRequestDto setLast_time(String last_time) {
		this.last_time = last_time;
		return this;
	}

	public String getCase_division() {
		return case_division;
	}

	public CaseListRequestDto setCase_division(String case_division) {
		this.case_division = case_division;
		return this;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (getToken() != null) {
			map.put("token", getToken());
		}
		if (getSub_type() != null) {
			map.put("sub_type", getSub_type());
		}
		if (getCase_id() != null) {
			map.put("case_id", getCase_id());
		}
		if (getStart_index() != null) {
			map.put("start_index", String.valueOf(getStart_index()));
		}
		// The key is spelled "recond_count", matching the field. Changing it changes the parameter
		// name that is sent.
		if (getRecond_count() != null) {
			map.put("recond_count", String.valueOf(getRecond_count()));
		}
		if (getLast_time() != null) {
			map.put("last_time", getLast_time());
		}
		if (getCase_division() != null) {
			map.put("case_division", getCase_division());
		}
		return map;
	}
}
