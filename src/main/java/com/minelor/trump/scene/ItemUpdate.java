/*
 * An item with a flag that, when true, marks it for deletion during a resource merge.
 */
package com.minelor.trump.scene;

import com.minelor.trump.model.Item;

public class ItemUpdate extends Item{
	private Boolean flag; // true: delete that item
	
	public ItemUpdate() {}
	public ItemUpdate(Item o) {
		super(o.getId(), o.getResourceId(), o.getItemId(), o.getUserId(), o.getDataId(), o.getDataVer());
	}
	
	public void setFlag(Boolean flag) {
		this.flag = flag;
	}
	
	public Boolean getFlag() {
		return flag;
	}
}
