/*
 * Runs one dictionary query off the main thread and reports it as a LookupResultEvent.
 * doInBackground takes the readable SQLite database from DatabaseManager, so DatabaseManager.init
 * must have run first. For each requested word it tries queryEntry on the word itself, then on
 * stems built by the same suffix rules, in the same order, as WordLookup.lookup, and finally the
 * inflection table through queryInflection. Hits go into one map keyed by the stem that matched
 * and are posted on the EventBus with the request id; words with no hit are simply absent, and a
 * null database leads to an event with a null map.
 */
package com.minelor.lexicon.query;

import de.greenrobot.event.EventBus;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.minelor.lexicon.core.DatabaseManager;
import com.minelor.lexicon.event.LookupResultEvent;
import com.minelor.lexicon.model.DictionaryEntry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
* WordQueryTask.java 
* 
* 单词查询任务
*/
class WordQueryTask extends AsyncTask<Void, Void, Void>
{
	
	/**
	 * Echoed in the posted event so WordLookup can tell whether this is the query it is waiting
	 * for.
	 */
	private int requestId;//请求ID
	/**
	 * The variant set built by WordLookup.requestLookupId; this task only reads it.
	 */
	private Set<String> words;//查询的单词
	
	/**
	 * 构造函数
	 * @param requestId 请求ID
	 * @param words 查询的单词
	 */
	public WordQueryTask(int requestId, Set<String> words)
	{
		super();
		this.requestId = requestId;
		this.words = words;
	}
	
	/**
	 * Builds one entry from the current cursor row, or returns null when any of the five expected
	 * columns is missing, in which case queryEntry skips the row.
	 */
	private DictionaryEntry readEntry(Cursor cursor)
	{
		DictionaryEntry result = null;
		int entryIdColumnIndex = cursor.getColumnIndex("entry_id");
		int entryColumnIndex = cursor.getColumnIndex("entry");
		int phoneticSymbolColumnIndex = cursor.getColumnIndex("us_phonetic_symbol");
		int ukPhoneticSymbolColumnIndex = cursor.getColumnIndex("uk_phonetic_symbol");
		int definitionColumnIndex = cursor.getColumnIndex("definition");
		if (entryIdColumnIndex != -1
				&& entryColumnIndex != -1
				&& phoneticSymbolColumnIndex != -1
				&& ukPhoneticSymbolColumnIndex != -1
				&& definitionColumnIndex != -1)
		{
			String entryId = cursor.getString(entryIdColumnIndex);
			String entry = cursor.getString(entryColumnIndex);
			String phoneticSymbol = cursor.getString(phoneticSymbolColumnIndex);
			String ukPhoneticSymbol = cursor.getString(ukPhoneticSymbolColumnIndex);
			// The column holds JSON; the entry gets the formatted text, or null when that JSON
			// cannot be parsed.
			String definition = parseSenses(cursor.getString(definitionColumnIndex));
			result = new DictionaryEntry(entryId, entry, phoneticSymbol, ukPhoneticSymbol, definition);
		}
		return result;
	}
	
	/**
	 * Turns a JSON array of sense objects into one line per sense: an object with "pos" "n" and
	 * some "zh" text gives "n." followed by that text and the system line separator. Either key
	 * may be absent. Any JSONException, including an array element that is not an object, discards
	 * all lines gathered so far and returns null.
	 */
	private String parseSenses(String jsonValues)
	{
		String result = "";
		try
		{
			JSONArray senses = new JSONArray(jsonValues);
			for (int i = 0; i < senses.length(); ++i)
			{
				String text = "";
				JSONObject sense = senses.getJSONObject(i);
				if (sense.has("pos"))
				{
					text += sense.getString("pos") + ".";
				}
				if (sense.has("zh"))
				{
					text += sense.getString("zh");
				}
				// A sense with neither key adds nothing, so no blank lines appear.
				if (!"".equals(text))
				{
					result += text + System.getProperty("line.separator");
				}
			}
		}
		catch (JSONException e)
		{
			result = null;
		}
		return result;
	}
	
	/**
	 * Collects every row whose entry_id equals the given id or sorts, as a string, between id_1
	 * and id_4, and merges them into one entry; for "run" that covers "run" and "run_1" through
	 * "run_4". Returns null when no row matches.
	 */
	private DictionaryEntry queryEntry(SQLiteDatabase database, String entryId)
	{
		DictionaryEntry result = null;
		// Bound arguments keep the word out of the SQL text.
		Cursor cursor = database.rawQuery("select * from cambridge_en2zh where entry_id = ? or (entry_id >= ? and entry_id <= ?)",
				new String[] {entryId, entryId + "_1", entryId + "_4"});
		if (cursor.moveToFirst())
		{
			// Starts from an empty entry and merges each readable row into it in cursor order.
			result = new DictionaryEntry();
			do
			{
				DictionaryEntry entry = readEntry(cursor);
				if (entry != null)
				{
					result.merge(entry);
				}
			} while (cursor.moveToNext());
			// The word is set to the queried id rather than a row's id, so the result map key is
			// the stem that was searched.
			result.setWord(entryId);
		}
		cursor.close();
		return result;
	}
	
	private String readEntryId(Cursor cursor)
	{
		String result = null;
		// Null when the column is absent, which queryInflection treats as no match.
		int entryIdColumnIndex = cursor.getColumnIndex("entry_id");
		if (entryIdColumnIndex != -1)
		{
			result = cursor.getString(entryIdColumnIndex);
		}
		return result;
	}
	
	/**
	 * Maps an inflected form to its entry_id through the inflection table and returns that entry
	 * via queryEntry; null when no row exists or the id is null or empty.
	 */
	private DictionaryEntry queryInflection(SQLiteDatabase database, String inflectedId)
	{
		DictionaryEntry result = null;
		Cursor cursor = database.rawQuery("select * from cambridge_en2zh_inflection where inflected_id = ?",
				new String[] {inflectedId});
		// Only the first matching row is used, even if the form has several.
		if (cursor.moveToFirst())
		{
			String entryId = readEntryId(cursor);
			if (entryId != null && !"".equals(entryId))
			{
				result = queryEntry(database, entryId);
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Runs on the AsyncTask background thread; the posted event is handled by WordLookup on the
	 * main thread.
	 */
	@Override
	protected Void doInBackground(Void... params)
	{
		//1、获取可读数据库操作类
		SQLiteDatabase database = DatabaseManager.getInstance().getDatabase().getReadableDatabase();
		if (database != null)
		{
			//2、执行查询并整理查询结果
			Map<String, DictionaryEntry> map = new HashMap<String, DictionaryEntry>();
			// Each word is handled on its own: a hit stores the entry and continue skips the
			// remaining rules, so the first matching candidate wins. Two words with the same stem
			// write the same key.
			for (String word : words)
			{
				//查询原始词
				DictionaryEntry entry = queryEntry(database, word);
				if (entry != null)
				{
					//查询原始词成功
					map.put(entry.getWord(), entry);
					continue;
				}
				else
				{
					//查询原始词失败，尝试去除某些后缀之后再次查询
					if (word.endsWith("-s"))
					{
						// These candidates match WordLookup.lookup step for step; a rule changed
						// here but not there leaves lookup unable to find the stem stored here.
						entry = queryEntry(database, word.substring(0, word.length() - 2));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("-d"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 2));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("-ll"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 3));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("n-t"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 3));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					// plural
					// ...s ...es ...(i)es ...ves
					if (word.endsWith("s"))
					{
						// For "cities" the candidates "citie", "citi" and then "city" are each a
						// separate database query, in that order.
						entry = queryEntry(database, word.substring(0, word.length() - 1));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("es"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 2));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("ies"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 3) + "y");
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("ves"))
					{
						// "knives" reaches "knife" here, "leaves" reaches "leaf" on the next
						// query.
						entry = queryEntry(database, word.substring(0, word.length() - 3) + "fe");
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
						entry = queryEntry(database, word.substring(0, word.length() - 3) + "f");
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					// adj-adv
					// ...er ...est ...(i)er ...(i)est ...ly ...n-t
					// ...ier ...iest
					// verb
					// ...ing ...d ...ed ...(i)ed ... ...s
					if (word.endsWith("ing"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 3) + "e");
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
						entry = queryEntry(database, word.substring(0, word.length() - 3));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
						// running, etc.
						if (word.length() > 5 && word.charAt(word.length() - 4) == word.charAt(word.length() - 5))
						{
							// For "running" positions 3 and 2 are both 'n', so "run" is queried.
							entry = queryEntry(database, word.substring(0, word.length() - 4));
							if (entry != null)
							{
								map.put(entry.getWord(), entry);
								continue;
							}
						}
					}
					if (word.endsWith("d"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 1));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("ed"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 2));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
						// stopped, etc.
						if (word.length() > 4 && word.charAt(word.length() - 3) == word.charAt(word.length() - 4))
						{
							// "stopped" reaches "stop" here.
							entry = queryEntry(database, word.substring(0, word.length() - 3));
							if (entry != null)
							{
								map.put(entry.getWord(), entry);
								continue;
							}
						}
					}
					if (word.endsWith("ied"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 3) + "y");
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("ly"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 2));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
						// "gently" is queried as "gentle".
						entry = queryEntry(database, word.substring(0, word.length() - 1) + "e");
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("est"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 3));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
						entry = queryEntry(database, word.substring(0, word.length() - 2));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("iest"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 4) + "y");
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("tion"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 3));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
						entry = queryEntry(database, word.substring(0, word.length() - 3) + "e");
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("ment"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 4));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
						entry = queryEntry(database, word.substring(0, word.length() - 4) + "e");
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("er"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 2));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
						entry = queryEntry(database, word.substring(0, word.length() - 1));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
						// bigger, etc.
						if (word.length() > 4 && word.charAt(word.length() - 3) == word.charAt(word.length() - 4))
						{
							// "bigger" reaches "big" here.
							entry = queryEntry(database, word.substring(0, word.length() - 3));
							if (entry != null)
							{
								map.put(entry.getWord(), entry);
								continue;
							}
						}
					}
					if (word.endsWith("ier"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 3) + "y");
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					if (word.endsWith("or"))
					{
						entry = queryEntry(database, word.substring(0, word.length() - 2));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
						entry = queryEntry(database, word.substring(0, word.length() - 1));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
						// doubled consonant before the suffix
						if (word.length() > 4 && word.charAt(word.length() - 3) == word.charAt(word.length() - 4))
						{
							entry = queryEntry(database, word.substring(0, word.length() - 3));
							if (entry != null)
							{
								map.put(entry.getWord(), entry);
								continue;
							}
						}
					}
					if (word.endsWith("ness"))
					{
						// "darkness" is queried as "dark".
						entry = queryEntry(database, word.substring(0, word.length() - 4));
						if (entry != null)
						{
							map.put(entry.getWord(), entry);
							continue;
						}
					}
					// The inflection table is the last fallback, tried only after every suffix
					// rule fails. The hit is also stored under the inflected form, since
					// WordLookup.lookup has no inflection step.
					entry = queryInflection(database, word);
					if (entry != null)
					{
						map.put(entry.getWord(), entry);
						map.put(word, entry);
						continue;
					}
				}
			}
			//3、返回查询结果
			LookupResultEvent result = new LookupResultEvent(requestId, map);
			// Posted even when the map is empty, so WordLookup clears the pending id in every
			// case.
			EventBus.getDefault().post(result);
		}
		else
		{
			//数据库不可读
			LookupResultEvent result = new LookupResultEvent(requestId, null);
			// A null map tells WordLookup to clear the pending id without adding entries.
			EventBus.getDefault().post(result);
		}
		return null;
	}
	
}
