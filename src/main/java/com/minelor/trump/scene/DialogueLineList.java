package com.minelor.trump.scene;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogueLineList {
	private List<DialogueLine> lines;
	
	public DialogueLineList() {
		lines = new ArrayList<DialogueLine>();
	}
	
	public int size() {
		return lines.size();
	}
	
	/**
	 * parses a non-empty JSON array of dialogue lines
	 * 
	 * @param json
	 * @return 0 if success, -1 otherwise
	 */
	public int parse(String json) {
		// This check is an assertion only. With assertions off, an empty string goes to JSONArray,
		// throws JSONException and returns -1.
		assert json != null && !"".equals(json);
		try {
			JSONArray ls = new JSONArray(json);
			
			// An empty array also returns -1. Lines parsed before a bad entry stay in the list
			// even though -1 is returned.
			if (ls.length() > 0) {
				for (int i = 0; i < ls.length(); ++ i) {
					JSONObject line = ls.getJSONObject(i);
					
					DialogueLine next = new DialogueLine(this);
					next.role = line.getLong("role");
					next.text = line.getString("text");
					
					lines.add(next);
				}
				return 0;
			}
		} catch (JSONException e) {
			return -1;
		}
		return -1;
	}
	
	/**
	 * 
	 * @param i
	 * @return a line in the array; throws if out of bounds
	 */
	public DialogueLine getLine(int i) {
		return lines.get(i);
	}
}
