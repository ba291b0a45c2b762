/*
 * Handles a tap by asking AccountManager to create a user. A result of zero or less shows an
 * internal-error toast. Otherwise a loading dialog is shown and stored on the fragment, whose
 * SessionResponse handler later dismisses it.
 */
package com.mirenix.ui;

import android.view.View;

import com.mirenix.utils.ToastHelper;
import com.minelor.trump.manager.AccountManager;

class CreateUserClickListener implements View.OnClickListener
{
    final FeelFragment fragment;

    CreateUserClickListener(FeelFragment feelFragment)
    {
        fragment = feelFragment;
    }

    @Override
    public void onClick(View v)
    {
        if (AccountManager.getInstance().createUser() <= 0)
        {
            ToastHelper
                    .getInstance()
                    .showShort(fragment.getResources().getString(R.string.internal_error));
        }
        else if (fragment.createUserDialog == null)
        {
            // Only reached when no dialog is pending, so repeated taps show one dialog at most.
            fragment.createUserDialog = LoadingDialogFragment.newInstance();
            fragment.createUserDialog.show(fragment.getFragmentManager(), "CreateUser");
        }
    }
}
