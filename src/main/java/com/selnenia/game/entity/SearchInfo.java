/*
 * Holds one saved search name, along with constant table and column names for storing it.
 */
package com.selnenia.game.entity;

public class SearchInfo {

	public String game_name;

	public static final String TABLE_NAME = "searchinfo";

	public static final String COLUMN_GAME_NAME = "game_name";
}
