/*
 * Handles a click on the course add button. It creates a course through LocalCourseController,
 * then marks the add-course tip as shown and dismisses it so it does not come back. After a toast,
 * it gives the button the same disabled look that SceneFragment.refreshCourseInfo uses once a
 * course exists.
 */
package com.mirenix.ui;

import android.view.View;
import android.widget.Toast;

import com.mirenix.R;
import com.mirenix.utils.TipPopupManager;
import com.mirenix.utils.TipType;
import com.minelor.trump.manager.LocalCourseController;

/**
 * Add a course.
 */
class SceneAddClickListener implements View.OnClickListener {

    final SceneFragment scene;

    SceneAddClickListener(SceneFragment scene) {
        this.scene = scene;
    }

    @Override
    public void onClick(View view) {
        LocalCourseController.getInstance().createCourse();
        TipPopupManager.getInstance().markTipShown(TipType.ADD_LOCAL_COURSE);
        TipPopupManager.getInstance().dismissTips(new TipType[]{TipType.ADD_LOCAL_COURSE});
        Toast.makeText(scene.context, scene.context.getResources().getString(R.string.have_add_course), Toast.LENGTH_LONG).show();

        scene.addButton.setText(scene.context.getResources().getString(R.string.add_course_success));
        // Disabling the button stops a second click from creating another course.
        scene.addButton.setEnabled(false);
        scene.addButton.setBackgroundResource(R.drawable.bottle_tip_button_nor);
        scene.addButton.setTextColor(scene.context.getResources().getColor(R.color.pracice_button_enabled_color));
    }
}
