package com.minelor.trump.model;

import a.a.a.g;

public class DialogueDao$Properties
{
  /**
   * The leading numbers equal the column positions in DialogueDao.createTable, ID 0 through
   * LCNT_REFRESH_TIME 5, and the last strings equal the column names.
   */
  public static final g Id = new g(0, Long.class, "id", true, "ID");
  public static final g Lcnt = new g(4, Integer.class, "lcnt", false, "LCNT");
  public static final g LcntRefreshTime;
  public static final g PubTime;
  public static final g SceneId;
  public static final g UserId;
  
  static
  {
    UserId = new g(1, Long.class, "userId", false, "USER_ID");
    SceneId = new g(2, Long.class, "sceneId", false, "SCENE_ID");
    PubTime = new g(3, Long.class, "pubTime", false, "PUB_TIME");
    LcntRefreshTime = new g(5, Long.class, "lcntRefreshTime", false, "LCNT_REFRESH_TIME");
  }
}
