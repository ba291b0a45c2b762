/*
 * A resource with a flag that, when true, makes ResourceMerger replace the whole item map instead
 * of merging items.
 */
package com.minelor.trump.scene;

import com.minelor.trump.model.Resource;

public class ResourceUpdate extends Resource {
	private Boolean flag; // true: update whole resource
	
	public ResourceUpdate() {}
	/**
	 * Copies every base field of the given resource; the flag starts null.
	 */
	public ResourceUpdate(Resource o) {
		super(o.getId(), o.getVer(), o.getMaxCount(), o.getPersonal(), o.getIntro());
	}
	public ResourceUpdate(Long id, Long ver, Long maxCount, Boolean personal, String intro) {
		super(id, ver, maxCount, personal, intro);
	}
	public void setFlag(Boolean flag) {
		this.flag = flag;
	}
	public Boolean getFlag() {
		return flag;
	}
}
