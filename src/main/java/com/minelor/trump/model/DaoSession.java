/*
 * Holds one session's set of DAOs, built from a DaoMaster's configuration map, all sharing one
 * SQLiteDatabase. The constructor works in three fixed stages. First it copies each DAO's
 * configuration and gives the copy the requested identity scope. Next it constructs each DAO from
 * its copy, with this session as owner. Last it registers each DAO under its entity class, so the
 * base class can route calls made by entity type. The getters then return these same instances for
 * the life of the session, and because the configurations are copies, identity caches are never
 * shared between sessions.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession  extends AbstractDaoSession {

    /**
     * Per-session configuration copies. Each is created in the constructor and passed only to its
     * matching DAO.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig oauth2DaoConfig;
    private final DaoConfig tagDaoConfig;
    private final DaoConfig sceneTagDaoConfig;
    private final DaoConfig rankDaoConfig;
    private final DaoConfig sceneRoleDaoConfig;
    private final DaoConfig sceneDaoConfig;
    private final DaoConfig practiceDaoConfig;
    private final DaoConfig dialoguePracticeDaoConfig;
    private final DaoConfig dialogueDaoConfig;
    private final DaoConfig likeDaoConfig;
    private final DaoConfig resourceDaoConfig;
    private final DaoConfig itemDaoConfig;
    private final DaoConfig localCourseDaoConfig;

    /**
     * One DAO per table. Each is built after its configuration is scoped and stays fixed for the
     * session's lifetime.
     */
    private final UserDao userDao;
    private final OAuth2Dao oauth2Dao;
    private final TagDao tagDao;
    private final SceneTagDao sceneTagDao;
    private final RankDao rankDao;
    private final SceneRoleDao sceneRoleDao;
    private final SceneDao sceneDao;
    private final PracticeDao practiceDao;
    private final DialoguePracticeDao dialoguePracticeDao;
    private final DialogueDao dialogueDao;
    private final LikeDao likeDao;
    private final ResourceDao resourceDao;
    private final ItemDao itemDao;
    private final LocalCourseDao localCourseDao;

    /**
     * daoConfigMap needs an entry for every DAO class used below. A missing entry returns null,
     * and calling clone() on that null throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The base class keeps db, so every DAO here works on the database the caller passed in,
        // normally the DaoMaster's.
        super(db);

        // The map entry itself is not kept. What its clone() returns is stored and then given
        // identityScopeType.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(identityScopeType);

        // The same copy-then-scope step repeats for each remaining DAO. All of them get the same
        // scope type within one session.
        oauth2DaoConfig = daoConfigMap.get(OAuth2Dao.class).clone();
        oauth2DaoConfig.initIdentityScope(identityScopeType);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(identityScopeType);

        sceneTagDaoConfig = daoConfigMap.get(SceneTagDao.class).clone();
        sceneTagDaoConfig.initIdentityScope(identityScopeType);

        rankDaoConfig = daoConfigMap.get(RankDao.class).clone();
        rankDaoConfig.initIdentityScope(identityScopeType);

        sceneRoleDaoConfig = daoConfigMap.get(SceneRoleDao.class).clone();
        sceneRoleDaoConfig.initIdentityScope(identityScopeType);

        sceneDaoConfig = daoConfigMap.get(SceneDao.class).clone();
        sceneDaoConfig.initIdentityScope(identityScopeType);

        practiceDaoConfig = daoConfigMap.get(PracticeDao.class).clone();
        practiceDaoConfig.initIdentityScope(identityScopeType);

        dialoguePracticeDaoConfig = daoConfigMap.get(DialoguePracticeDao.class).clone();
        dialoguePracticeDaoConfig.initIdentityScope(identityScopeType);

        dialogueDaoConfig = daoConfigMap.get(DialogueDao.class).clone();
        dialogueDaoConfig.initIdentityScope(identityScopeType);


        likeDaoConfig = daoConfigMap.get(LikeDao.class).clone();
        likeDaoConfig.initIdentityScope(identityScopeType);


        resourceDaoConfig = daoConfigMap.get(ResourceDao.class).clone();
        resourceDaoConfig.initIdentityScope(identityScopeType);

        itemDaoConfig = daoConfigMap.get(ItemDao.class).clone();
        itemDaoConfig.initIdentityScope(identityScopeType);

        localCourseDaoConfig = daoConfigMap.get(LocalCourseDao.class).clone();
        localCourseDaoConfig.initIdentityScope(identityScopeType);

        // DAOs are built only after every configuration is scoped. Each receives its own scoped
        // copy and this session.
        userDao = new UserDao(userDaoConfig, this);
        oauth2Dao = new OAuth2Dao(oauth2DaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);
        sceneTagDao = new SceneTagDao(sceneTagDaoConfig, this);
        rankDao = new RankDao(rankDaoConfig, this);
        sceneRoleDao = new SceneRoleDao(sceneRoleDaoConfig, this);
        sceneDao = new SceneDao(sceneDaoConfig, this);
        practiceDao = new PracticeDao(practiceDaoConfig, this);
        dialoguePracticeDao = new DialoguePracticeDao(dialoguePracticeDaoConfig, this);
        dialogueDao = new DialogueDao(dialogueDaoConfig, this);
        likeDao = new LikeDao(likeDaoConfig, this);
        resourceDao = new ResourceDao(resourceDaoConfig, this);
        itemDao = new ItemDao(itemDaoConfig, this);
        localCourseDao = new LocalCourseDao(localCourseDaoConfig, this);

        // Registering by entity class lets base-class methods that take only an entity, such as
        // insert or delete, find the DAO for it. Without an entry, those calls fail for that type.
        registerDao(User.class, userDao);
        registerDao(OAuth2.class, oauth2Dao);
        registerDao(Tag.class, tagDao);
        registerDao(SceneTag.class, sceneTagDao);
        registerDao(Rank.class, rankDao);
        registerDao(SceneRole.class, sceneRoleDao);
        registerDao(Scene.class, sceneDao);
        registerDao(Practice.class, practiceDao);
        registerDao(DialoguePractice.class, dialoguePracticeDao);
        registerDao(Dialogue.class, dialogueDao);
        registerDao(Like.class, likeDao);
        registerDao(Resource.class, resourceDao);
        registerDao(Item.class, itemDao);
        registerDao(LocalCourse.class, localCourseDao);
    }
    
    /**
     * Returns the same UserDao on every call. The getters below follow the same rule for their
     * DAOs.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public OAuth2Dao getOAuth2Dao() {
        return oauth2Dao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public SceneTagDao getSceneTagDao() {
        return sceneTagDao;
    }

    public RankDao getRankDao() {
        return rankDao;
    }

    public SceneRoleDao getSceneRoleDao() {
        return sceneRoleDao;
    }

    public SceneDao getSceneDao() {
        return sceneDao;
    }

    public PracticeDao getPracticeDao() {
        return practiceDao;
    }

    public DialoguePracticeDao getDialoguePracticeDao() {
        return dialoguePracticeDao;
    }

    public DialogueDao getDialogueDao() {
        return dialogueDao;
    }

    public LikeDao getLikeDao() {
        return likeDao;
    }

    public ResourceDao getResourceDao() {
        return resourceDao;
    }

    public ItemDao getItemDao() {
        return itemDao;
    }

    public LocalCourseDao getLocalCourseDao() {
        return localCourseDao;
    }

}
