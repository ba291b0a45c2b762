/*
 * Opens the database file named in the constructor at schema version 1. onCreate and onUpgrade are
 * empty, so nothing builds tables here and nothing migrates when the version changes.
 */
package com.minelor.lexicon.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 
* DictionaryDatabase.java 
* 
* 词典数据库，数据库文件由DatabaseManager从assets复制，无须建表
*/
public class DictionaryDatabase extends SQLiteOpenHelper
{
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public DictionaryDatabase(Context context)
	{
		super(context, "cambridge_en2zh.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
}
