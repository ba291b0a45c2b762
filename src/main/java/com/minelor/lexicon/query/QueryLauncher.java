package com.minelor.lexicon.query;

import java.util.Set;

/** 
* QueryLauncher.java 
* 
* 查询启动器
*/
public class QueryLauncher
{

	/**
	 * 启动查词任务
	 * @param id 标识
	 * @param variants 词变种
	 */
	public static void startQuery(int id, Set<String> variants)
	{
		WordQueryTask task = new WordQueryTask(id, variants);
		// AsyncTask.execute must be called on the main thread. The lookup runs in doInBackground.
		task.execute();
	}
	
}
