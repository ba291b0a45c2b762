/*
 * Implemented by PracticeFragment, which RoleLinearLayout uses as its listener.
 */
package com.mirenix.ui;

/**
 * Callback fired when a different head, and so a different role, becomes selected.
 */
public interface RoleSelectListener {
    void onRoleSelected(long roleId);
}
