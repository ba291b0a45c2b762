/*
 * Keeps an in-memory cache from dictionary words to DictionaryEntry objects and decides when a
 * background query is needed to fill it. requestLookupId splits the caller's texts with Tokenizer,
 * gathers the candidate words, drops those already cached and hands the rest to QueryLauncher
 * under a new request id. The query's LookupResultEvent later reaches onEventMainThread, which
 * merges the results and clears the pending id. lookup and getDefinition read only this cached
 * state, so register must have been called, and the event must have arrived, before lookup can
 * find newly queried words.
 */
package com.minelor.lexicon.core;

import android.content.Context;

import com.minelor.lexicon.event.LookupResultEvent;
import com.minelor.lexicon.query.QueryLauncher;
import com.minelor.lexicon.model.DictionaryEntry;
import com.minelor.lexicon.model.Token;
import com.minelor.lexicon.model.Tokenizer;
import com.minelor.util.random.RandomIdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;

/** 
* WordLookup.java 
* 
* 查词缓存，以单例模式保证程序中只存在一个查词缓存实例
*/
public class WordLookup
{
	
	/**
	 * Created once in the static block, so getInstance never returns null.
	 */
	private static WordLookup instance;
	
	/**
	 * Keyed by the stem the query task matched; reset leaves it intact, so entries gathered for
	 * earlier keys stay available across requests.
	 */
	private Map<String, DictionaryEntry> wordMap;
	
	/**
	 * Key of the last accepted text set, -1 when none; requestLookupId accepts only positive keys,
	 * so the first valid key after a reset always counts as new.
	 */
	private long lastKey;
	/**
	 * Id of the query still awaited, or -1 when nothing is pending.
	 */
	private int pendingRequestId;
	
	/**
	 * One Tokenizer per text of the last accepted request, in the caller's order, so
	 * getDefinition's groupIndex is a position in that text list.
	 */
	private List<Tokenizer> variantGroups;
	
	/**
	 * 初始化查词缓存
	 */
	static
	{
		instance = new WordLookup();
	}
	
	/**
	 * 获取单例对象
	 * @return 单例对象
	 */
	public static WordLookup getInstance()
	{
		return instance;
	}
	
	public WordLookup()
	{
		wordMap = new HashMap<String, DictionaryEntry>();
		lastKey = -1;
		pendingRequestId = -1;
		variantGroups = new ArrayList<Tokenizer>();
	}
	
	/**
	 * Only per-request state is cleared; cached entries in wordMap survive.
	 */
	private void reset()
	{
		lastKey = -1;
		pendingRequestId = -1;
		variantGroups.clear();
	}
	
	/**
	 * Returns -1 for a non-positive key or a null or empty text list, 0 when every candidate word
	 * is already cached, or else the id of the query started for the rest. Repeating the same key
	 * returns that id until its result arrives, and 0 afterwards.
	 */
	public int requestLookupId(long key, List<String> texts)
	{
		int result = -1;
		if (key > 0 && texts != null && texts.size() > 0)
		{
			if (key != lastKey)
			{
				//key与上次查词不同，需要对Tokenizer组进行更新
				reset();
				for (String text : texts)
				{
					Tokenizer tokenizer = new Tokenizer(text);
					variantGroups.add(tokenizer);
				}
				//get variants
				Set<String> variants = new HashSet<String>();
				for (Tokenizer tokenizer : variantGroups)
				{
					// The shared HashSet merges words that occur in more than one text, so each is
					// queried once.
					tokenizer.collectWords(variants);
				}
				//exclude words that already have been queryed.
				Iterator<String> it = variants.iterator();
				while (it.hasNext())
				{
					String word = it.next();
					if (wordMap.containsKey(word))
					{
						it.remove();
					}
				}
				// Set before the query starts, so a repeated call with this key takes the cheap
				// branch even while the query is still running.
				lastKey = key;
				//make query if there are still words not queryed
				if (variants.size() > 0)
				{
					// Replacing the pending id means a result from an earlier query no longer
					// clears it, though onEventMainThread still merges that result into the cache.
					pendingRequestId = RandomIdGenerator.nextId();
					QueryLauncher.startQuery(pendingRequestId, variants);
					result = pendingRequestId;
				}
				else
				{
					// 0 tells the caller that lookup can answer at once without waiting for an
					// event.
					result = 0;
				}
			}
			else
			{
				//key相同，无须去重和生成查词变种，只需判断查词是否进行/结束
				result = (pendingRequestId == -1 ? 0 : pendingRequestId);
			}
		}
		return result;
	}
	
	/**
	 * Returns the cached entry for the word itself, or else for the first candidate stem produced
	 * by the suffix rules below, tried in the same order as in WordQueryTask.doInBackground.
	 * Returns null for a null or empty word or when no candidate is cached; the database is never
	 * consulted here.
	 */
	public DictionaryEntry lookup(String word)
	{
		DictionaryEntry result = null;
		if (word != null && !"".equals(word))
		{
			result = wordMap.get(word);
			if (result == null)
			{
				if (word.endsWith("-s"))
				{
					result = wordMap.get(word.substring(0, word.length() - 2));
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("-d"))
				{
					result = wordMap.get(word.substring(0, word.length() - 2));
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("-ll"))
				{
					result = wordMap.get(word.substring(0, word.length() - 3));
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("n-t"))
				{
					result = wordMap.get(word.substring(0, word.length() - 3));
					if (result != null)
					{
						return result;
					}
				}
				// plural
				// ...s ...es ...(i)es ...ves
				if (word.endsWith("s"))
				{
					result = wordMap.get(word.substring(0, word.length() - 1));
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("es"))
				{
					result = wordMap.get(word.substring(0, word.length() - 2));
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("ies"))
				{
					// Shorter suffixes are tried first, so for "cities" the stems "citie" and
					// "citi" are looked up before "city".
					result = wordMap.get(word.substring(0, word.length() - 3) + "y");
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("ves"))
				{
					// "knives" yields "knife" through this candidate, and "leaves" yields "leaf"
					// through the next one.
					result = wordMap.get(word.substring(0, word.length() - 3) + "fe");
					if (result != null)
					{
						return result;
					}
					result = wordMap.get(word.substring(0, word.length() - 3) + "f");
					if (result != null)
					{
						return result;
					}
				}
				// adj-adv
				// ...er ...est ...(i)er ...(i)est ...ly ...n-t
				// ...ier ...iest
				// verb
				// ...ing ...d ...ed ...(i)ed ... ...s
				if (word.endsWith("ing"))
				{
					// "making" tries "make" first, then "mak".
					result = wordMap.get(word.substring(0, word.length() - 3) + "e");
					if (result != null)
					{
						return result;
					}
					result = wordMap.get(word.substring(0, word.length() - 3));
					if (result != null)
					{
						return result;
					}
					// running, etc.
					if (word.length() > 5 && word.charAt(word.length() - 4) == word.charAt(word.length() - 5))
					{
						// For "running" the characters at positions 3 and 2 are both 'n', so "run"
						// is tried.
						result = wordMap.get(word.substring(0, word.length() - 4));
						if (result != null)
						{
							return result;
						}
					}
				}
				if (word.endsWith("d"))
				{
					result = wordMap.get(word.substring(0, word.length() - 1));
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("ed"))
				{
					result = wordMap.get(word.substring(0, word.length() - 2));
					if (result != null)
					{
						return result;
					}
					// stopped, etc.
					if (word.length() > 4 && word.charAt(word.length() - 3) == word.charAt(word.length() - 4))
					{
						// For "stopped", of length 7, positions 4 and 3 both hold 'p', so the stem
						// is "stop".
						result = wordMap.get(word.substring(0, word.length() - 3));
						if (result != null)
						{
							return result;
						}
					}
				}
				if (word.endsWith("ied"))
				{
					result = wordMap.get(word.substring(0, word.length() - 3) + "y");
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("ly"))
				{
					result = wordMap.get(word.substring(0, word.length() - 2));
					if (result != null)
					{
						return result;
					}
					// Drops only the 'y' and appends 'e', so "gently" maps to "gentle".
					result = wordMap.get(word.substring(0, word.length() - 1) + "e");
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("est"))
				{
					result = wordMap.get(word.substring(0, word.length() - 3));
					if (result != null)
					{
						return result;
					}
					result = wordMap.get(word.substring(0, word.length() - 2));
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("iest"))
				{
					result = wordMap.get(word.substring(0, word.length() - 4) + "y");
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("tion"))
				{
					// Keeps the 't': "action" maps to "act", and with 'e' appended "creation" maps
					// to "create".
					result = wordMap.get(word.substring(0, word.length() - 3));
					if (result != null)
					{
						return result;
					}
					result = wordMap.get(word.substring(0, word.length() - 3) + "e");
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("ment"))
				{
					result = wordMap.get(word.substring(0, word.length() - 4));
					if (result != null)
					{
						return result;
					}
					result = wordMap.get(word.substring(0, word.length() - 4) + "e");
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("er"))
				{
					result = wordMap.get(word.substring(0, word.length() - 2));
					if (result != null)
					{
						return result;
					}
					result = wordMap.get(word.substring(0, word.length() - 1));
					if (result != null)
					{
						return result;
					}
					// bigger, etc.
					if (word.length() > 4 && word.charAt(word.length() - 3) == word.charAt(word.length() - 4))
					{
						// "bigger" has 'g' at positions 3 and 2, giving "big".
						result = wordMap.get(word.substring(0, word.length() - 3));
						if (result != null)
						{
							return result;
						}
					}
				}
				if (word.endsWith("ier"))
				{
					result = wordMap.get(word.substring(0, word.length() - 3) + "y");
					if (result != null)
					{
						return result;
					}
				}
				if (word.endsWith("or"))
				{
					result = wordMap.get(word.substring(0, word.length() - 2));
					if (result != null)
					{
						return result;
					}
					result = wordMap.get(word.substring(0, word.length() - 1));
					if (result != null)
					{
						return result;
					}
					// doubled consonant before the suffix
					if (word.length() > 4 && word.charAt(word.length() - 3) == word.charAt(word.length() - 4))
					{
						result = wordMap.get(word.substring(0, word.length() - 3));
						if (result != null)
						{
							return result;
						}
					}
				}
				if (word.endsWith("ness"))
				{
					result = wordMap.get(word.substring(0, word.length() - 4));
					if (result != null)
					{
						return result;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the Token at position in the Tokenizer for the groupIndex-th text of the last
	 * accepted request, or null past the end of that list; only the upper bound is checked, so
	 * groupIndex must not be negative.
	 */
	public Token getDefinition(int groupIndex, int position)
	{
		Token result = null;
		if (variantGroups != null && variantGroups.size() > groupIndex)
		{
			Tokenizer tokenizer = variantGroups.get(groupIndex);
			if (tokenizer != null)
			{
				result = tokenizer.tokenAt(position);
			}
		}
		return result;
	}
	
	public void register(Context context)
	{
		// greenrobot EventBus uses the onEventMainThread name to deliver LookupResultEvent on the
		// main thread, where these fields are also read; 50 is this subscriber's priority.
		EventBus.getDefault().register(this, 50);
	}

	public void onEventMainThread(LookupResultEvent event)
	{
		// Only the latest query clears the pending id; results for older ids fall through to the
		// merge.
		if (event.getId() == pendingRequestId)
		{
			pendingRequestId = -1;
		}
		Map<String, DictionaryEntry> wordMap = event.getWordMap();
		// A null map, which the query task posts when the database is unavailable, only clears the
		// pending id.
		if (wordMap != null && wordMap.size() > 0)
		{
			// Keys already cached are overwritten by the newer result.
			this.wordMap.putAll(wordMap);
		}
	}
}
