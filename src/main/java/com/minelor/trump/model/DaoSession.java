package com.minelor.trump.model;

import a.a.a.a.d;
import a.a.a.b.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Holds one DAO per entity, each built from its own config taken from the master's map.
 */
public class DaoSession  extends c_2 {

    private final a_2 userDaoConfig;
    private final a_2 oauth2DaoConfig;
    private final a_2 tagDaoConfig;
    private final a_2 sceneTagDaoConfig;
    private final a_2 rankDaoConfig;
    private final a_2 sceneRoleDaoConfig;
    private final a_2 sceneDaoConfig;
    private final a_2 practiceDaoConfig;
    private final a_2 dialoguePracticeDaoConfig;
    private final a_2 dialogueDaoConfig;
    private final a_2 likeDaoConfig;
    private final a_2 resourceDaoConfig;
    private final a_2 itemDaoConfig;
    private final a_2 localCourseDaoConfig;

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
     * and calling a() on that null throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, d identityScopeType, Map<Class<? extends a.a.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // The map entry itself is not kept. What its a() returns is stored and then given
        // identityScopeType.
        userDaoConfig = daoConfigMap.get(UserDao.class).a();
        userDaoConfig.a(identityScopeType);

        oauth2DaoConfig = daoConfigMap.get(OAuth2Dao.class).a();
        oauth2DaoConfig.a(identityScopeType);

        tagDaoConfig = daoConfigMap.get(TagDao.class).a();
        tagDaoConfig.a(identityScopeType);

        sceneTagDaoConfig = daoConfigMap.get(SceneTagDao.class).a();
        sceneTagDaoConfig.a(identityScopeType);

        rankDaoConfig = daoConfigMap.get(RankDao.class).a();
        rankDaoConfig.a(identityScopeType);

        sceneRoleDaoConfig = daoConfigMap.get(SceneRoleDao.class).a();
        sceneRoleDaoConfig.a(identityScopeType);

        sceneDaoConfig = daoConfigMap.get(SceneDao.class).a();
        sceneDaoConfig.a(identityScopeType);

        practiceDaoConfig = daoConfigMap.get(PracticeDao.class).a();
        practiceDaoConfig.a(identityScopeType);

        dialoguePracticeDaoConfig = daoConfigMap.get(DialoguePracticeDao.class).a();
        dialoguePracticeDaoConfig.a(identityScopeType);

        dialogueDaoConfig = daoConfigMap.get(DialogueDao.class).a();
        dialogueDaoConfig.a(identityScopeType);


        likeDaoConfig = daoConfigMap.get(LikeDao.class).a();
        likeDaoConfig.a(identityScopeType);


        resourceDaoConfig = daoConfigMap.get(ResourceDao.class).a();
        resourceDaoConfig.a(identityScopeType);

        itemDaoConfig = daoConfigMap.get(ItemDao.class).a();
        itemDaoConfig.a(identityScopeType);

        localCourseDaoConfig = daoConfigMap.get(LocalCourseDao.class).a();
        localCourseDaoConfig.a(identityScopeType);

        // Every config is prepared before any DAO is built, because each DAO takes its config when
        // it is constructed.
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

        // Each entity class is passed with the DAO for that same entity. The pairs must match.
        a(User.class, userDao);
        a(OAuth2.class, oauth2Dao);
        a(Tag.class, tagDao);
        a(SceneTag.class, sceneTagDao);
        a(Rank.class, rankDao);
        a(SceneRole.class, sceneRoleDao);
        a(Scene.class, sceneDao);
        a(Practice.class, practiceDao);
        a(DialoguePractice.class, dialoguePracticeDao);
        a(Dialogue.class, dialogueDao);
        a(Like.class, likeDao);
        a(Resource.class, resourceDao);
        a(Item.class, itemDao);
        a(LocalCourse.class, localCourseDao);
    }
    
    /**
     * The DAO fields are final, so each getter returns the same instance for the whole life of the
     * session.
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
