package com.minelor.lexicon.event;

import com.minelor.lexicon.model.DictionaryEntry;

import java.util.Map;

/** 
* LookupResultEvent.java 
* 
* 查词结果事件
*/
public class LookupResultEvent
{
	
	private int id;
	/**
	 * Null when the database could not be read. Otherwise keys are base words, and the map may be
	 * empty.
	 */
	private Map<String, DictionaryEntry> wordMap;
	
	/**
	 * 构造函数
	 * @param id id
	 * @param wordMap 结果事件
	 */
	public LookupResultEvent(int id, Map<String, DictionaryEntry> wordMap)
	{
		this.id = id;
		this.wordMap = wordMap;
	}
	
	/**
	 * 获取id
	 * @return id
	 */
	public int getId()
	{
		return id;
	}
	
	/**
	 * 获取结果事件
	 * @return 结果事件
	 */
	public Map<String, DictionaryEntry> getWordMap()
	{
		return wordMap;
	}
	
}
