/*
 * Offers one text view whose tap starts user creation, then waits for the SessionResponse that
 * EventBus delivers on the main thread. The response closes any pending loading dialog. It then
 * either shows a toast chosen by its error code or opens MainActivity and finishes the host
 * activity. createUserDialog is the shared state: CreateUserClickListener sets it, onCreate
 * recovers it by the "CreateUser" tag, and the event handler clears it. Events arrive only between
 * the register call in onCreate and the unregister call in onDestroy.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirenix.utils.ToastHelper;
import com.minelor.trump.protocol.SessionResponse;
import com.minelor.trump.util.ErrorCode;

public class FeelFragment extends Fragment
{
    private TextView feelTextView;
    private View     rootView;

    /**
     * Non-null while a create request is waiting for its response; package-visible so
     * CreateUserClickListener can set it.
     */
    LoadingDialogFragment createUserDialog;

    public static FeelFragment newInstance()
    {
        return new FeelFragment();
    }

    /**
     * Network and timestamp codes get their own messages; any other failing code, known or not,
     * falls through to the internal-error text.
     */
    private void showErrorMessage(SessionResponse response)
    {
        if (response.getCode() == ErrorCode.NETWORK_ERROR.getCode())
        {
            ToastHelper
                    .getInstance()
                    .showShort(getResources().getString(R.string.network_error));
        }
        else if (response.getCode() == ErrorCode.INVALID_TIMESTAMP.getCode())
        {
            ToastHelper
                    .getInstance()
                    .showShort(getResources().getString(R.string.invalid_timestamp));
        }
        else
        {
            ToastHelper
                    .getInstance()
                    .showShort(getResources().getString(R.string.internal_error));
        }
    }

    /**
     * Finishing the host after starting MainActivity takes this screen off the back stack.
     */
    private void navigateToMain()
    {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Paired with the unregister call in onDestroy; keep the two in matching lifecycle callbacks.
        de.greenrobot.event.EventBus.getDefault().register(this);
        // The host's fragment manager re-creates a dialog that was showing when the screen was
        // re-created; this fragment, re-created too, dismisses it on the response.
        createUserDialog = (LoadingDialogFragment) getFragmentManager().findFragmentByTag("CreateUser");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated once per fragment instance and reused if onCreateView runs again,
        // while the click listener is attached anew each time.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_feel, null);
        }

        feelTextView = (TextView) rootView.findViewById(R.id.feel);
        feelTextView.setOnClickListener(new CreateUserClickListener(this));

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        de.greenrobot.event.EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    public void onEventMainThread(SessionResponse response)
    {
        // Dismissed before the code is checked, so the dialog closes on success and on failure
        // alike.
        if (createUserDialog != null)
        {
            createUserDialog.dismiss();
            createUserDialog = null;
        }

        if (response.getCode() != ErrorCode.NO_ERROR.getCode())
        {
            showErrorMessage(response);
        }
        else
        {
            navigateToMain();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
}
