package com.mirenix.ui;

/**
 * Callback fired when a different head, and so a different tag, becomes selected.
 */
public interface RoleSelectListener {
    void onTagSelected(long tagId);
}
