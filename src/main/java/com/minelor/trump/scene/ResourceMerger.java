/*
 * Merges an incoming resource and its item map, keyed by item id, into the current ones. A merge
 * happens only when the incoming version is newer and brings at least one item. A flagged update
 * replaces the whole item map; otherwise items are added, deleted or given a higher data version
 * one at a time.
 */
package com.minelor.trump.scene;

import com.minelor.trump.model.Item;
import com.minelor.trump.model.Resource;

import java.util.Map;

/**
 * merge resource/item updates to one resource/item
 *
 */
public class ResourceMerger {
	private ResourceUpdate resource;
	private Map<Long, ItemUpdate> items;
	
	public ResourceMerger(ResourceUpdate res, Map<Long, ItemUpdate> items) {
		assert res != null && res.getId() != null && res.getVer() != null && items != null;
		this.resource = res;
		this.items = items;
	}
	public ResourceUpdate getResource() {
		return resource;
	}
	
	/**
	 * update resource
	 * @param sub
	 */
	public void mergeFrom(ResourceMerger sub) {
		assert sub != null;
		ResourceUpdate ro = sub.resource;
		assert ro != null && ro.getId() != null && ro.getId() > 0 && ro.getVer() != null && ro.getVer() > 0;
		
		Resource rs = this.resource;
		assert rs != null && rs.getId() != null && rs.getVer() != null;
		assert ro.getId().equals(rs.getId());
		
		Map<Long, ItemUpdate> iso = sub.items;
		Map<Long, ItemUpdate> isu = this.items;
		assert iso != null && isu != null;
		
		// For example, current ver 3 and incoming ver 4 with two items proceeds. Incoming ver 4
		// with an empty map, or incoming ver 3, leaves everything unchanged.
		if (ro.getVer().compareTo(rs.getVer()) > 0 && iso.size() != 0) {
			rs.setVer(ro.getVer());
			// The incoming resource takes on the current intro, max count and personal values.
			ro.setIntro(rs.getIntro());
			ro.setMaxCount(rs.getMaxCount());
			ro.setPersonal(rs.getPersonal());
			// full update: take over the incoming item map
			if (ro.getFlag() != null && ro.getFlag() == true) {
				this.items = sub.items;
			}
			else {
				assert ro.getVer().equals(rs.getVer());
				for (Map.Entry<Long, ItemUpdate> e: iso.entrySet()) {
					ItemUpdate iuo = e.getValue();
					Item i = isu.get(iuo.getItemId());
					
					if (iuo.getFlag()!= null && iuo.getFlag() == true) {
						// deleted item: remove the old entry from the map
						if (i != null) {
							isu.remove(iuo.getItemId());
						}
					}
					else {
						if (i == null) {
							isu.put(iuo.getItemId(), iuo);
						}
						else {
							// An existing item keeps its entry; only a strictly higher data
							// version is copied into it.
							if (i.getDataVer() != null && iuo.getDataVer() != null &&
									iuo.getDataVer() > i.getDataVer()) {
								i.setDataVer(iuo.getDataVer());
							}
						}
					}
				}
			}
		}
	}
	public Map<Long, ItemUpdate> getItems() {
		return items;
	}

}
