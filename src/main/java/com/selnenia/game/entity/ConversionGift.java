/*
 * Holds one gift entry whose public fields parseJson fills from a JSON object with one-letter
 * keys. The class can be serialized, and buildJson and getShotName both return null.
 */
package com.selnenia.game.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversionGift implements JsonParseInterface, Serializable {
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
		// A missing or JSON-null key gives 0 or an empty string. A value of the wrong type throws,
		// and the catch leaves that field and every field after it unchanged.
		try {
			id = jo.isNull("a") ? 0 : jo.getInt("a");
			title = jo.isNull("b") ? "" : jo.getString("b");
			number = jo.isNull("c") ? 0 : jo.getInt("c");
			content = jo.isNull("d") ? "" : jo.getString("d");
			ico = jo.isNull("e") ? "" : jo.getString("e");
			type = jo.isNull("f") ? 0 : jo.getInt("f");
			total = jo.isNull("h") ? 0 : jo.getInt("h");
			quantity = jo.isNull("i") ? 0 : jo.getInt("i");
			// Both times are multiplied by 1000, so a received 1700000000 is stored as
			// 1700000000000.
			endtile = jo.isNull("j") ? 0 : (jo.getLong("j") * 1000L);
			startTime = jo.isNull("k") ? 0 : (jo.getLong("k") * 1000L);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int id;// id
	public int number;// 需要积分
	public String title;// 标题
	public String content;// 简介
	public String ico;// 图标
	public int type;// 礼包类型
	public long endtile;// 最新截至时间
	public int total;// 总数
	public int quantity;// 当前剩余数
	public long startTime;// 开始时间
}
