package com.minelor.lexicon.core;

import android.content.Context;

import com.minelor.lexicon.model.DictionaryDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 
* DatabaseManager.java 
* 
* 数据库管理器，以单例模式保证程序中只存在一个数据库实例
*/
public class DatabaseManager
{
	
	private static DatabaseManager instance;
	
	private DictionaryDatabase database;
	
	/**
	 * 初始化数据库管理器(不包含数据库文件初始化，即database字段为空)
	 */
	static
	{
		// The instance is created eagerly, but its database stays null until init runs.
		instance = new DatabaseManager();
	}
	
	/**
	 * 获取单例对象
	 * @return 单例对象
	 */
	public static DatabaseManager getInstance()
	{
		return instance;
	}

	/**
	 * 初始化数据库文件
	 * @param file 数据库文件
	 * @throws IOException IO异常
	 */
	private void copyAssetDatabase(Context context, File file) throws IOException
	{
		//1、打开流
		InputStream is = context.getAssets().open("cambridge_en2zh.db");
		// Creates the database directory first, since FileOutputStream cannot create a file whose
		// parent directory does not exist yet.
		File parentFile = new File(file.getParent());
		if (!parentFile.exists())
		{
			parentFile.mkdirs();
		}
		OutputStream os = new FileOutputStream(file);
		try
		{
			//2、复制数据
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0)
			{
				os.write(buffer, 0, length);
			}
			os.flush();
		}
		finally
		{
			//3、关闭流
			os.close();
			is.close();
		}
	}
	
	/**
	 * 确保数据库文件存在
	 * @param context 上下文
	 */
	private void ensureDatabase(Context context)
	{
		File databaseFile = context.getDatabasePath("cambridge_en2zh.db");
		// The asset is copied only when no file exists, so an existing file is kept as it is.
		if (!databaseFile.exists())
		{
			//数据库文件不存在，复制数据库文件
			try
			{
				copyAssetDatabase(context, databaseFile);
			}
			catch (IOException e)
			{
				//IO异常，打印异常信息
				e.printStackTrace();
				// A partial copy is removed, so the next launch copies the asset again.
				databaseFile.delete();
			}
		}
	}
	
	/**
	 * 初始化数据库
	 * @param context 上下文
	 */
	public void init(Context context)
	{
		//确保数据库文件存在
		ensureDatabase(context);
		// init must run before any WordQueryTask calls getDatabase(), which returns null until
		// then.
		database = new DictionaryDatabase(context);
	}
	public DictionaryDatabase getDatabase()
	{
		return database;
	}
}
