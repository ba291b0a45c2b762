/*
 * Builds a horizontal row of role heads from the current score sheet in LocalCourseController.
 * populateHeads collects the distinct non-null role ids in line order and inflates one head for
 * each, showing the role's practice user and the current user's avatar. The head of the active
 * role becomes selectedView. Each head's click goes to HeadClickListener with its role id. The
 * PracticeFragment passed to the constructor serves as the RoleSelectListener and is also added to
 * RecordTopLayout's static listener list.
 */
package com.mirenix.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.model.User;
import com.minelor.trump.scene.DialogueLineList;
import com.minelor.trump.util.ImageManager;

/**
 * The role picker above the practice list: one head per role of the score sheet, in the order the
 * roles first speak. The active role's head shows my avatar; a click on another head picks that
 * role through listener.
 */
public class RoleLinearLayout extends LinearLayout {

    RoleSelectListener listener;
    /**
     * The head of the active role, or null when no head matches or the row has been cleared.
     */
    View selectedView;

    public RoleLinearLayout(Context context, PracticeFragment fragment) {
        super(context);
        setOrientation(HORIZONTAL);
        this.listener = fragment;
        // The fragment also hears when a take reaches its time limit; its onDestroyView removes it.
        RecordTopLayout.addListener(fragment);
    }

    public void clearItems() {
        removeAllViews();
        selectedView = null;
    }

    public void populateHeads() {
        // Cleared first, so repeated calls rebuild the row instead of appending more heads.
        clearItems();
        LocalCourseController controller = LocalCourseController.getInstance();
        DialogueLineList list = controller.getScoreSheet();
        if (list == null) {
            return;
        }
        List<Long> roles = new ArrayList<Long>();
        for (int i = 0; i < list.size(); i++) {
            Long role = list.getLine(i).role;
            // For example, lines with roles 7, 3, 7, null, 3 give two heads: 7, then 3.
            if (role != null && !roles.contains(role)) {
                roles.add(role);
            }
        }
        User me = AccountManager.getInstance().getCurrentUser();
        for (Long role : roles) {
            // Inflated with this layout as the parent but not attached, so the row's layout params
            // apply. addView attaches the head below.
            View head = LayoutInflater.from(getContext()).inflate(R.layout.list_role_head, this, false);
            NetworkImageView roleImg = (NetworkImageView) head.findViewById(R.id.role_head_img);
            NetworkImageView myImg = (NetworkImageView) head.findViewById(R.id.my_head_img);
            roleImg.setDefaultImageResId(R.drawable.avatar_default);
            roleImg.setErrorImageResId(R.drawable.avatar_default);
            User user = controller.getPracticeUser(role);
            // If the practice user or the current user is missing, the default avatar stays,
            // because a null URL loads nothing.
            roleImg.setImageUrl(user == null ? null : user.getAvatar(), ImageManager.getImageLoader());
            myImg.setDefaultImageResId(R.drawable.avatar_default);
            myImg.setErrorImageResId(R.drawable.avatar_default);
            myImg.setImageUrl(me == null ? null : me.getAvatar(), ImageManager.getImageLoader());
            if (role == controller.getActiveRoleId()) {
                myImg.setVisibility(View.VISIBLE);
                head.findViewById(R.id.head_img_shadow).setVisibility(View.VISIBLE);
                selectedView = head;
            }
            head.setOnClickListener(new HeadClickListener(this, role));
            addView(head);
        }
    }
}
