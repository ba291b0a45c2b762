/*
 * Extends a scene with group ids, member ids and a rank list kept sorted by RankComparator.
 * setRanks and addRank re-sort the list. addRank updates the current user's first ranked entry
 * instead of adding another. mergeFrom folds a partial update into this scene field by field and
 * reports whether anything changed. Sorting looks up dialogues in DialogueManager, so the order of
 * ties depends on which dialogues are loaded.
 */
package com.minelor.trump.scene;

import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.model.Rank;
import com.minelor.trump.model.Scene;
import com.minelor.trump.util.ModelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SceneUpdate extends Scene {
	private Set<Long> groupIds;
	private Set<Long> memberIds;
	private List<Rank> ranks;
	
	public SceneUpdate() {}
	
	/**
	 * Copies every base scene field; group ids, member ids and ranks start null.
	 */
	public SceneUpdate(Scene o) {
		super(o.getId(), o.getUserId(), o.getTitle(), o.getIntro(), o.getLevel(), o.getLine(), o.getPubTime(),
				o.getCover(), o.getPcnt(), o.getLm(), o.getLmFile(), o.getPcntRefreshTime(), o.getRankRefreshTime(), o.getVer());
	}
	
	/**
	 * Treats the lists as changed when their sizes differ or when a dialogue id in rl2 is missing
	 * from rl1. Order and scores are ignored, so a rescored list of the same dialogues counts as
	 * unchanged.
	 */
	private boolean ranksChanged(List<Rank> rl1, List<Rank> rl2) {
		if (rl1.size() != rl2.size()) {
			return true;
		}
		Set<Long> s = new HashSet<Long>();
		for (Rank r: rl1) {
			s.add(r.getDialogueId());
		}
		for (Rank r : rl2) {
			if (!s.contains(r.getDialogueId())) {
				return true;
			}
		}
		return false;
	}
	
	private void sortRanks() {
		if (this.ranks != null && this.ranks.size() > 0) {
			Collections.sort(this.ranks, new RankComparator());
		}
	}
	
	public void addRank(Rank rank) {
		// A rank whose scene id differs from this scene's is dropped without notice.
		if (rank.getSceneId().equals(this.getId())) {
			// check if the current user already has a ranked dialogue
			if (this.ranks != null) {
				boolean found = false;
				for (Rank r: this.ranks) {
					DialogueUpdate dlg = DialogueManager.getInstance().getDialogue(r.getDialogueId());
					if (dlg != null && dlg.getUserId().longValue() == AccountManager.getInstance().getCurrentUserId()) {
						found = true;
						// Scores compare as ints. For example, an existing 80 is replaced by 95
						// but kept against 80 or 70, and the rank object is updated in place
						// rather than added.
						if (rank.getScore().intValue() > r.getScore().intValue()) {
							r.setDialogueId(rank.getDialogueId());
							r.setScore(rank.getScore());
						}
						break;
					}
				}
				if (!found) {
					this.ranks.add(rank);
				}
				sortRanks();
			}
			else {
				// The first rank starts a new list, and a single element needs no sort.
				this.ranks = new ArrayList<Rank>();
				this.ranks.add(rank);
			}
		}
	}
	public void setRanks(List<Rank> ranks) {
		this.ranks = ranks;
		this.sortRanks();
	}
	public void setGroupIds(Set<Long> ids) {
		this.groupIds = ids;
	}
	
	/**
	 * Merges only when the ids match and the update's user id is null or equal. Each non-null
	 * field that differs overwrites this one, and sets and rank lists are replaced whole. Returns
	 * whether anything changed.
	 */
	public boolean mergeFrom(SceneUpdate o) {
		boolean changed = false;
		if (this.getId().equals(o.getId()) &&
				(o.getUserId() == null || o.getUserId().equals(this.getUserId()))) {
			if (o.getTitle() != null && !o.getTitle().equals(this.getTitle())) {
				this.setTitle(o.getTitle());
				changed = true;
			}
			if (o.getIntro() != null && !o.getIntro().equals(this.getIntro())) {
				this.setIntro(o.getIntro());
				changed = true;
			}
			if (o.getLevel() != null && !o.getLevel().equals(this.getLevel())) {
				this.setLevel(o.getLevel());
				changed = true;
			}
			if (o.getLine() != null && !o.getLine().equals(this.getLine())) {
				this.setLine(o.getLine());
				changed = true;
			}
			if (o.getPubTime() != null && !o.getPubTime().equals(this.getPubTime())) {
				this.setPubTime(o.getPubTime());
				changed = true;
			}
			if (o.getCover() != null && !o.getCover().equals(this.getCover())) {
				this.setCover(o.getCover());
				changed = true;
			}
			if (o.getPcnt() != null && !o.getPcnt().equals(this.getPcnt())) {
				this.setPcnt(o.getPcnt());
				changed = true;
			}
			if (o.getLm() != null && !o.getLm().equals(this.getLm())) {
				this.setLm(o.getLm());
				changed = true;
			}
			if (o.getLmFile() != null && !o.getLmFile().equals(this.getLmFile())) {
				this.setLmFile(o.getLmFile());
				changed = true;
			}
			if (o.getPcntRefreshTime() != null && !o.getPcntRefreshTime().equals(this.getPcntRefreshTime())) {
				this.setPcntRefreshTime(o.getPcntRefreshTime());
				changed = true;
			}
			if (o.getRankRefreshTime() != null && !o.getRankRefreshTime().equals(this.getRankRefreshTime())) {
				this.setRankRefreshTime(o.getRankRefreshTime());
				changed = true;
			}
			if (o.getVer() != null && !o.getVer().equals(this.getVer())) {
				this.setVer(o.getVer());
				changed = true;
			}
			if (o.getGroupIds() != null &&
					(this.getGroupIds() == null || ModelUtils.setsDiffer(this.getGroupIds(), o.getGroupIds()))) {
				this.setGroupIds(o.getGroupIds());
				changed = true;
			}
			if (o.getMemberIds() != null &&
					(this.getMemberIds() == null || ModelUtils.setsDiffer(this.getMemberIds(), o.getMemberIds()))) {
				this.setMemberIds(o.getMemberIds());
				changed = true;
			}
			if (o.getRanks() != null &&
					(this.getRanks() == null || this.ranksChanged(this.getRanks(), o.getRanks()))) {
				// setRanks adopts the update's list object and sorts it.
				this.setRanks(o.getRanks());
				changed = true;
			}
		}
		return changed;
	}
	public void setMemberIds(Set<Long> ids) {
		this.memberIds = ids;
	}
	public Set<Long> getGroupIds() {
		return groupIds;
	}
	public Set<Long> getMemberIds() {
		return memberIds;
	}
	public List<Rank> getRanks() {
		return ranks;
	}
}
