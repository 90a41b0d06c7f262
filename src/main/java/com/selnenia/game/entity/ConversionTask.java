/*
 * Holds one task entry whose public fields parseJson fills from a JSON object with one-letter
 * keys. The class can be serialized, and buildJson and getShotName return null.
 */
package com.selnenia.game.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversionTask implements JsonParseInterface, Serializable {
	@Override
	public String getShotName() {
		return null;
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jo) {
		// Absent or null keys default to 0 or "". A type mismatch throws, so every field after the
		// failing key keeps its earlier value.
		try {
			id = jo.isNull("a") ? 0 : jo.getInt("a");
			title = jo.isNull("b") ? "" : jo.getString("b");
			content = jo.isNull("c") ? "" : jo.getString("c");
			ico = jo.isNull("d") ? "" : jo.getString("d");
			jifen = jo.isNull("e") ? 0 : jo.getInt("e");
			gameid = jo.isNull("f") ? 0 : jo.getInt("f");
			// Both times are scaled by 1000 here, so a received 60 becomes 60000.
			endtile = jo.isNull("h") ? 0 : (jo.getLong("h") * 1000L);
			startTime = jo.isNull("i") ? 0 : (jo.getLong("i") * 1000L);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int id;// 任务id
	public String title;// 标题
	public String content;// 简介
	public String ico;// 图标
	public int jifen;// 完成任务可获得积分
	public int gameid;// 手游ID
	public long endtile;// 最新截至时间
	public long startTime;// 开始时间
}
