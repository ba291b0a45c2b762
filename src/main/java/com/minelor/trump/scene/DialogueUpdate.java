/*
 * Holds a dialogue together with a flag and its set of practice ids, and merges partial updates
 * into it field by field.
 */
package com.minelor.trump.scene;

import com.minelor.trump.model.Dialogue;
import com.minelor.trump.util.ModelUtils;

import java.util.Set;

/**
 * Dialogue extended with an optional flag and a set of practice ids, so that partial updates can be
 * merged into it.
 */
public class DialogueUpdate extends Dialogue {
	private Boolean flag;
	private Set<Long> ids; // practice id list
	
	public DialogueUpdate() {}
	/**
	 * Copies only the base fields; flag and ids start null.
	 */
	public DialogueUpdate(Dialogue o) {
		super(o.getId(), o.getUserId(), o.getSceneId(), o.getPubTime(), o.getLcnt(), o.getLcntRefreshTime());
	}
	
	public void setFlag(Boolean flag) {
		this.flag = flag;
	}
	public void setIds(Set<Long> ids) {
		this.ids = ids;
	}
	
	/**
	 * Merges only when the ids match and the update's user and scene are null or equal. Each
	 * non-null field that differs overwrites this one, so a null field in the update keeps the
	 * current value. Returns true if any field changed.
	 */
	public boolean mergeFrom(DialogueUpdate o) {
		boolean changed = false;
		if (this.getId().equals(o.getId()) &&
				(o.getUserId() == null || o.getUserId().equals(this.getUserId())) &&
				(o.getSceneId() == null || o.getSceneId().equals(this.getSceneId()))) {
			if (o.getPubTime() != null && !o.getPubTime().equals(this.getPubTime())) {
				this.setPubTime(o.getPubTime());
				changed = true;
			}
			if (o.getLcnt()!= null && !o.getLcnt().equals(this.getLcnt())) {
				this.setLcnt(o.getLcnt());
				changed = true;
			}
			if (o.getLcntRefreshTime() != null && !o.getLcntRefreshTime().equals(this.getLcntRefreshTime())) {
				this.setLcntRefreshTime(o.getLcntRefreshTime());
				changed = true;
			}
			if (o.getFlag() != null && !o.getFlag().equals(this.getFlag())) {
				this.setFlag(o.getFlag());
				changed = true;
			}
			// The id set is replaced whole, not unioned, when it differs or when none was stored.
			if (o.getIds() != null &&
					(this.getIds() == null || ModelUtils.setsDiffer(this.getIds(), o.getIds()))) {
				this.setIds(o.getIds());
				changed = true;
			}
		}
		return changed;
	}
	
	public Boolean getFlag() {
		return flag;
	}
	public Set<Long> getIds() {
		return ids;
	}
}
