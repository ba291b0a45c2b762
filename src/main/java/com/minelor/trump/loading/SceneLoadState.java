/*
 * Stages a scene load is tracked through, from INIT to TASK_FINISHED.
 */
package com.minelor.trump.loading;

/**
 * Keep this order: saveAndFinish compares ordinals against READING_INFO.
 */
enum SceneLoadState {
    INIT,
    READING_SCENE,
    LOADING_INFO_FROM_DB,
    READING_INFO,  // 下载阶段, 或者信息补全直接保存到数据库
    TASK_FINISHED,
}
