/*
 * Static helpers that move app data between the greenDAO session and the in-memory update objects
 * ResourceMerger, DialogueUpdate and SceneUpdate. Each load method reads one row by id and folds
 * in its linked rows (items, likes, practice links, tags, roles, ranks). The matching save method
 * writes those same parts back, so flags and id sets round-trip. No method here opens a
 * transaction; callers that need all-or-nothing writes wrap the call themselves.
 */
package com.minelor.trump.api;

import com.minelor.trump.model.DaoSession;
import com.minelor.trump.model.Dialogue;
import com.minelor.trump.model.DialogueDao;
import com.minelor.trump.model.DialoguePractice;
import com.minelor.trump.model.DialoguePracticeDao;
import com.minelor.trump.model.Item;
import com.minelor.trump.model.ItemDao;
import com.minelor.trump.model.Like;
import com.minelor.trump.model.LikeDao;
import com.minelor.trump.model.LocalCourse;
import com.minelor.trump.model.LocalCourseDao;
import com.minelor.trump.model.Practice;
import com.minelor.trump.model.PracticeDao;
import com.minelor.trump.model.Rank;
import com.minelor.trump.model.RankDao;
import com.minelor.trump.model.Resource;
import com.minelor.trump.model.ResourceDao;
import com.minelor.trump.model.Scene;
import com.minelor.trump.model.SceneDao;
import com.minelor.trump.model.SceneRole;
import com.minelor.trump.model.SceneRoleDao;
import com.minelor.trump.model.SceneTag;
import com.minelor.trump.model.SceneTagDao;
import com.minelor.trump.model.Tag;
import com.minelor.trump.model.TagDao;
import com.minelor.trump.model.User;
import com.minelor.trump.model.UserDao;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.ItemUpdate;
import com.minelor.trump.scene.ResourceMerger;
import com.minelor.trump.scene.ResourceUpdate;
import com.minelor.trump.scene.SceneUpdate;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.dao.query.QueryBuilder;

public class DaoOperations {
	/**
	 * Returns null when no resource row has this id. Otherwise it collects the resource's items
	 * into a map keyed by item id, where a later duplicate item id overwrites an earlier one.
	 */
	public static ResourceMerger loadResource(DaoSession dao, long resId, long userId) {
		ResourceDao resDao = dao.getResourceDao();
		ItemDao itemDao = dao.getItemDao();

		Resource ent = resDao.load(resId);
		if (ent == null) {
			return null;
		}
		ResourceUpdate resource = new ResourceUpdate(ent);
		Map<Long, ItemUpdate> items = new HashMap<Long, ItemUpdate>();

		QueryBuilder<Item> qb = itemDao.queryBuilder();
		// Only a personal flag of true scopes items to the caller; false or null reads the shared
		// copy stored under user id 0. For resource 5 and user 42, a personal resource reads
		// UserId 42 and ResourceId 5, and a shared one reads UserId 0 and ResourceId 5.
		if (resource.getPersonal() != null && resource.getPersonal()) {
			qb.where(ItemDao.Properties.UserId.eq(userId), ItemDao.Properties.ResourceId.eq(resId));
		} else {
			qb.where(ItemDao.Properties.UserId.eq(0L), ItemDao.Properties.ResourceId.eq(resId));
		}
		List<Item> list = qb.list();
		if (list != null) {
			for (Item item : list) {
				items.put(item.getItemId(), new ItemUpdate(item));
			}
		}

		return new ResourceMerger(resource, items);
	}

	/**
	 * Returns null when no tag has this id.
	 */
	public static Tag getTag(DaoSession dao, long id) {
		TagDao tagDao = dao.getTagDao();
		return tagDao.load(id);
	}

	/**
	 * Writes the dialogue row, then a Like row when the flag is set, then one practice link per
	 * id, the same shape loadDialogue reads back.
	 */
	public static void saveDialogue(DaoSession dao, DialogueUpdate dialogue, long userId) {
		DialogueDao dialogueDao = dao.getDialogueDao();
		Dialogue ent = dialogueDao.load(dialogue.getId());
		// A copy is stored: the session hands a stored object back from load, and addLike counts on
		// what load returns, so storing DialogueManager's own object would count each like twice.
		Dialogue row = new Dialogue(dialogue.getId(), dialogue.getUserId(), dialogue.getSceneId(), dialogue.getPubTime(), dialogue.getLcnt(), dialogue.getLcntRefreshTime());
		if (ent == null) {
			// Update our database by dialogue
			dialogueDao.insertOrReplace(row);
		} else {
			// Update our database by dialogue
			dialogueDao.update(row);
		}
		// Add like
		if (dialogue.getFlag() != null && dialogue.getFlag() == true) {
			Like like = new Like();
			like.setUserId(userId);
			like.setDialogueId(dialogue.getId());
			LikeDao likeDao = dao.getLikeDao();
			likeDao.insertOrReplace(like);
		}

		// Add dialogue-practice table
		Set<Long> ids = dialogue.getIds();
		// Links are only added here: a practice id missing from the set keeps any row it already
		// has.
		if (ids != null && ids.size() > 0) {
			DialoguePracticeDao dialoguePracticeDao = dao.getDialoguePracticeDao();
			for (Long id : ids) {
				DialoguePractice dp = new DialoguePractice();
				dp.setDialogueId(dialogue.getId());
				dp.setPracticeId(id);
				dialoguePracticeDao.insertOrReplace(dp);
			}
		}
	}

	/**
	 * Applies a merged resource in three steps: an optional wipe of its items, a delete or upsert
	 * per item, then the resource row itself. Each item's user id is first overwritten from the
	 * resource's personal flag, so items land under the same owner that the wipe and loadResource
	 * use.
	 */
	public static void saveResource(DaoSession dao, ResourceMerger merger, long userId) {
		ResourceDao resDao = dao.getResourceDao();
		ItemDao itemDao = dao.getItemDao();

		ResourceUpdate resource = merger.getResource();
		Map<Long, ItemUpdate> items = merger.getItems();

		// Remove existed items
		if (resource.getFlag() != null && resource.getFlag() == true) {
			if (resource.getPersonal() != null && resource.getPersonal()) {
				itemDao.queryBuilder().where(ItemDao.Properties.UserId.eq(userId), ItemDao.Properties.ResourceId.eq(resource.getId()))
						.buildDelete().executeDeleteWithoutDetachingEntities();
			} else {
				itemDao.queryBuilder().where(ItemDao.Properties.UserId.eq(0L), ItemDao.Properties.ResourceId.eq(resource.getId())).buildDelete()
						.executeDeleteWithoutDetachingEntities();
			}
		}
		// Merge new items
		for (Map.Entry<Long, ItemUpdate> entry : items.entrySet()) {
			ItemUpdate v = entry.getValue();
			if (resource.getPersonal() != null && resource.getPersonal()) {
				v.setUserId(userId);
			} else {
				v.setUserId(0L);
			}
			// A flagged item is deleted by owner, resource id and item id, where the resource id
			// comes from the item itself rather than from the resource.
			if (v.getFlag() != null && v.getFlag() == true) {
				// Flagged items are removed
				itemDao.queryBuilder().where(ItemDao.Properties.UserId.eq(v.getUserId()),
						ItemDao.Properties.ResourceId.eq(v.getResourceId()),
						ItemDao.Properties.ItemId.eq(v.getItemId())).buildDelete().executeDeleteWithoutDetachingEntities();

			} else {
				Item cur = itemDao.queryBuilder()
						.where(ItemDao.Properties.UserId.eq(v.getUserId()), ItemDao.Properties.ResourceId.eq(
								v.getResourceId()), ItemDao.Properties.ItemId.eq(v.getItemId())).unique();
				// An existing row only gets its dataVer refreshed; its other columns keep their
				// stored values. A stored 3 and an incoming 4 writes 4, and equal versions skip
				// the write.
				if (cur != null) {
					if (!cur.getDataVer().equals(v.getDataVer())) {
						cur.setDataVer(v.getDataVer());
						itemDao.update(cur);
					}
				} else {
					long id = itemDao.insertOrReplace(v);
					assert (id > 0);
				}
			}
		}
		// Store resource
		long id = resDao.insertOrReplace(resource);
		assert id > 0;
	}

	/**
	 * Upserts the scene row, then adds tag and role links and replaces ranks. Tag and role links
	 * are only added, so ids dropped from the sets keep their stored rows.
	 */
	public static void saveScene(DaoSession dao, SceneUpdate scene, long userId) {
		// Add scene
		SceneDao dialogueDao = dao.getSceneDao();
		Scene ent = dialogueDao.load(scene.getId());
		if (ent == null) {
			// Update our database by scene
			dialogueDao.insertOrReplace(scene);
		} else {
			// Update our database by scene
			dialogueDao.update(scene);
		}

		// Add scene-tag table
		Set<Long> tagIds = scene.getGroupIds();
		if (tagIds != null && tagIds.size() > 0) {
			SceneTagDao sceneTagDao = dao.getSceneTagDao();
			for (Long tagId : tagIds) {
				SceneTag st = new SceneTag();
				st.setSceneId(scene.getId());
				st.setTagId(tagId);
				sceneTagDao.insertOrReplace(st);
			}
		}

		// Add role-scene table
		Set<Long> memberIds = scene.getMemberIds();
		if (memberIds != null && memberIds.size() > 0) {
			SceneRoleDao sceneRoleDao = dao.getSceneRoleDao();
			for (Long memberId : memberIds) {
				SceneRole sr = new SceneRole();
				sr.setSceneId(scene.getId());
				sr.setRoleId(memberId);
				sceneRoleDao.insertOrReplace(sr);
			}
		}

		// Replace rank table rows of the scene
		List<Rank> ranks = scene.getRanks();
		// Ranks are replaced only when the new list is non-empty; a null or empty list leaves the
		// stored ranks untouched. The old rows are deleted first so that dropped ranks do not
		// survive, and the new rows are inserted exactly as given.
		if (ranks != null && ranks.size() > 0) {
			RankDao rankDao = dao.getRankDao();
			rankDao.queryBuilder().where(RankDao.Properties.SceneId.eq(scene.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
			for (Rank rank : ranks) {
				rankDao.insertOrReplace(rank);
			}
		}
	}

	/**
	 * Inserts the course when its id isn't stored yet, otherwise updates the stored row.
	 */
	public static void saveLocalCourse(DaoSession dao, LocalCourse course) {
		LocalCourseDao localCourseDao = dao.getLocalCourseDao();
		LocalCourse ent = localCourseDao.load(course.getId());
		if (ent == null) {
			localCourseDao.insertOrReplace(course);
		} else {
			localCourseDao.update(course);
		}
	}

	/**
	 * Same load-then-insert-or-update by id as saveLocalCourse.
	 */
	public static void savePractice(DaoSession dao, Practice practice) {
		PracticeDao practiceDao = dao.getPracticeDao();
		Practice ent = practiceDao.load(practice.getId());
		if (ent == null) {
			practiceDao.insertOrReplace(practice);
		} else {
			practiceDao.update(practice);
		}
	}

	/**
	 * Only inserts; a tag already stored under this id is left unchanged.
	 */
	public static void saveTag(DaoSession dao, Tag tag) {
		TagDao tagDao = dao.getTagDao();
		Tag ent = tagDao.load(tag.getId());
		if (ent == null) {
			tagDao.insertOrReplace(tag);
		}
	}

	public static void saveUser(DaoSession dao, User user) {
		UserDao userDao = dao.getUserDao();
		User ent = userDao.load(user.getId());
		if (ent == null) {
			userDao.insertOrReplace(user);
		} else {
			userDao.update(user);
		}
	}

	/**
	 * Rebuilds what saveDialogue wrote, or returns null when the row is missing. The flag is set
	 * when this user has a stored Like, and ids holds the linked practice ids. With no like or no
	 * links, those fields keep whatever DialogueUpdate's constructor gave them.
	 */
	public static DialogueUpdate loadDialogue(DaoSession dao, long dialogueId, long userId) {
		DialogueDao dialogueDao = dao.getDialogueDao();
		Dialogue ent = dialogueDao.load(dialogueId);
		if (ent == null) {
			return null;
		}

		DialogueUpdate update = new DialogueUpdate(ent);
		LikeDao likeDao = dao.getLikeDao();
		QueryBuilder<Like> lqb = likeDao.queryBuilder();
		lqb.where(LikeDao.Properties.UserId.eq(userId), LikeDao.Properties.DialogueId.eq(dialogueId));
		if (lqb.buildCount().count() > 0) {
			update.setFlag(true);
		}

		DialoguePracticeDao dialoguePracticeDao = dao.getDialoguePracticeDao();
		QueryBuilder<DialoguePractice> dpqb = dialoguePracticeDao.queryBuilder();
		dpqb.where(DialoguePracticeDao.Properties.DialogueId.eq(dialogueId));
		List<DialoguePractice> list = dpqb.list();
		if (list.size() > 0) {
			Set<Long> ids = new HashSet<Long>();
			for (DialoguePractice dp : list) {
				ids.add(dp.getPracticeId());
			}
			update.setIds(ids);
		}

		return update;
	}

	public static User getUser(DaoSession dao, long id) {
		UserDao userDao = dao.getUserDao();
		return userDao.load(id);
	}

	public static void deleteLocalCourse(DaoSession dao, LocalCourse course) {
		LocalCourseDao localCourseDao = dao.getLocalCourseDao();
		localCourseDao.delete(course);
	}

	/**
	 * Returns null when the scene is missing. Otherwise it fills group ids, member ids and ranks
	 * from their tables, leaving each one unset when no rows exist.
	 */
	public static SceneUpdate loadScene(DaoSession daoSession, long id, long userId) {
		SceneDao sceneDao = daoSession.getSceneDao();
		Scene ent = sceneDao.load(id);
		if (ent == null) {
			return null;
		}

		SceneUpdate scene = new SceneUpdate(ent);
		// An lmFile path whose file is no longer on disk is cleared on the returned object only,
		// so callers see null instead of a dead path; the row isn't written.
		if (scene.getLmFile() != null) {
			if (!new File(scene.getLmFile()).exists()) {
				scene.setLmFile(null);
			}
		}

		SceneTagDao sceneTagDao = daoSession.getSceneTagDao();
		QueryBuilder<SceneTag> stqb = sceneTagDao.queryBuilder();
		stqb.where(SceneTagDao.Properties.SceneId.eq(scene.getId()));
		List<SceneTag> sceneTags = stqb.list();
		if (sceneTags != null && sceneTags.size() > 0) {
			Set<Long> ids = new HashSet<Long>();
			for (SceneTag st : sceneTags) {
				ids.add(st.getTagId());
			}
			scene.setGroupIds(ids);
		}

		SceneRoleDao sceneRoleDao = daoSession.getSceneRoleDao();
		QueryBuilder<SceneRole> srqb = sceneRoleDao.queryBuilder();
		srqb.where(SceneRoleDao.Properties.SceneId.eq(scene.getId()));
		List<SceneRole> sceneRoles = srqb.list();
		if (sceneRoles != null && sceneRoles.size() > 0) {
			Set<Long> ids = new HashSet<Long>();
			for (SceneRole sr : sceneRoles) {
				ids.add(sr.getRoleId());
			}
			scene.setMemberIds(ids);
		}

		RankDao rankDao = daoSession.getRankDao();
		QueryBuilder<Rank> rqb = rankDao.queryBuilder();
		rqb.where(RankDao.Properties.SceneId.eq(scene.getId()));
		List<Rank> ranks = rqb.list();
		if (ranks != null && ranks.size() > 0) {
			scene.setRanks(ranks);
		}

		return scene;
	}

	/**
	 * Returns null when no practice has this id. A translation path whose file is gone is set to
	 * null on the returned entity, and nothing is written back.
	 */
	public static Practice getPractice(DaoSession dao, long practiceId) {
		PracticeDao practiceDao = dao.getPracticeDao();
		Practice ent = practiceDao.load(practiceId);
		if (ent != null) {
			if (ent.getTranslation() != null) {
				if (!new File(ent.getTranslation()).exists()) {
					ent.setTranslation(null);
				}
			}
		}
		return ent;
	}

	/**
	 * Every local course owned by this user.
	 */
	public static List<LocalCourse> listLocalCourses(DaoSession dao, long userId) {
		LocalCourseDao localCourseDao = dao.getLocalCourseDao();
		QueryBuilder<LocalCourse> qb = localCourseDao.queryBuilder();
		qb.where(LocalCourseDao.Properties.UserId.eq(userId));
		return qb.list();
	}

	/**
	 * Stores the Like row and raises the dialogue's like count by one, treating a null count as 0:
	 * null becomes 1, and 5 becomes 6. If the dialogue row is missing, the Like is still stored
	 * and no count changes.
	 */
	public static void addLike(DaoSession dao, long userId, long dialogueId) {
		LikeDao likeDao = dao.getLikeDao();
		Like like = new Like();
		like.setUserId(userId);
		like.setDialogueId(dialogueId);
		likeDao.insertOrReplace(like);

		DialogueDao dialogueDao = dao.getDialogueDao();
		Dialogue ent = dialogueDao.load(dialogueId);
		if (ent != null) {
			int num = 0;
			if (ent.getLcnt() != null) {
				num = ent.getLcnt();
			}
			num++;
			ent.setLcnt(num);
			// Update our database by entity
			dialogueDao.update(ent);
		}
	}

	/**
	 * Deletes this user's Like rows for the dialogue and lowers the count by one, never below
	 * zero: 3 becomes 2, while 0 or null stays 0.
	 */
	public static void removeLike(DaoSession dao, long userId, long dialogueId) {
		LikeDao likeDao = dao.getLikeDao();
		likeDao.queryBuilder().where(LikeDao.Properties.UserId.eq(userId), LikeDao.Properties.DialogueId.eq(dialogueId)).buildDelete().executeDeleteWithoutDetachingEntities();

		DialogueDao dialogueDao = dao.getDialogueDao();
		Dialogue ent = dialogueDao.load(dialogueId);
		if (ent != null) {
			int num = 0;
			if (ent.getLcnt() != null) {
				num = ent.getLcnt();
			}
			if (num > 0) {
				num--;
				ent.setLcnt(num);
			} else {
				ent.setLcnt(0);
			}
			// Update our database by entity
			dialogueDao.update(ent);
		}
	}
}
