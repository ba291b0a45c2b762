/*
 * Names the reply that SceneLoader.advance is reacting to.
 */
package com.minelor.trump.loading;

enum LoadStep {
    SCENE_READ,
    INFO_LOADED,
    DIALOGUE_READ,
    USER_READ,
    TAG_READ,
    LM_READ,
}
