package com.mirenix.ui;

import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.mirenix.R;

/**
 * Handle head click.
 */
class HeadClickListener implements View.OnClickListener {

    final RoleLinearLayout layout;
    private long roleId;

    public HeadClickListener(RoleLinearLayout layout, long roleId) {
        this.layout = layout;
        this.roleId = roleId;
    }

    @Override
    public void onClick(View v) {
        // Clicking the head that is already selected does nothing, so onRoleSelected fires only on
        // a change. layout.selectedView must be set before the first click.
        if (layout.selectedView != v) {
            // Hide the old head's image and shadow first, so only one head shows as selected at a
            // time.
            NetworkImageView selNetworkImgView = (NetworkImageView) layout.selectedView.findViewById(R.id.my_head_img);
            ImageView selImgView = (ImageView) layout.selectedView.findViewById(R.id.head_img_shadow);
            selNetworkImgView.setVisibility(View.INVISIBLE);
            selImgView.setVisibility(View.INVISIBLE);

            layout.selectedView = v;
            NetworkImageView networkImgView = (NetworkImageView) layout.selectedView.findViewById(R.id.my_head_img);
            ImageView imgView = (ImageView) layout.selectedView.findViewById(R.id.head_img_shadow);
            networkImgView.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.VISIBLE);

            layout.listener.onRoleSelected(roleId);
        }
    }
}
