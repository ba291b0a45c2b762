/*
 * Orders ranks by score, highest first, and breaks ties by the dialogue's lcnt, highest first.
 */
package com.minelor.trump.scene;

import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.model.Rank;

import java.util.Comparator;

public class RankComparator implements Comparator {
	public int compareRanks(Rank a, Rank b) {
		int ret;
		// compare score descending
		ret = b.getScore().compareTo(a.getScore());
		if (ret == 0) {
			// tie: compare dialogue lcnt descending
			DialogueUpdate da = DialogueManager.getInstance().getDialogue(a.getDialogueId());
			DialogueUpdate db = DialogueManager.getInstance().getDialogue(b.getDialogueId());
			// If either dialogue is not loaded, the tie stands and the result stays 0.
			if (da != null && db != null) {
				ret = db.getLcnt().compareTo(da.getLcnt());
			}
		}
		return ret;
	}
	
	@Override
	public int compare(Object a, Object b) {
		return compareRanks((Rank) a, (Rank) b);
	}
}
