/*
 * Opens the dialogue page for the post id captured when the rank row was bound. The fragment's
 * host activity must be a DetailActivity, or the cast throws.
 */
package com.mirenix.ui;

import android.view.View;

/**
 * Switch to dialogue page when post is clicked.
 */
class ScenePostClickListener implements View.OnClickListener {

    final SceneFragment scene;
    private long postId;

    public ScenePostClickListener(SceneFragment scene, long postId) {
        this.scene = scene;
        this.postId = postId;
    }

    @Override
    public void onClick(View view) {
        DetailActivity activity = (DetailActivity) scene.getActivity();
        activity.switchToDialogue(postId);
    }
}
