/*
 * AsyncTask whose doInBackground reads both records on the worker thread through DatabaseManager's
 * DaoSession. It then posts the event from that same thread.
 */
package com.minelor.trump.api;

import android.os.AsyncTask;

import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.model.DaoSession;
import com.minelor.trump.model.OAuth2;
import com.minelor.trump.model.User;
import com.minelor.trump.protocol.DefaultAuthResponse;

import de.greenrobot.event.EventBus;

/**
 * Loads the saved user and token of userId and posts them as a DefaultAuthResponse; either is null
 * when nothing is saved.
 */
class LoadUserAuthTask extends AsyncTask<Long, Integer, Void> {
    protected Void doInBackground(Long... userIds) {
        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        // Only userIds[0] is read, so execute must be given at least one id.
        User user = DaoOperations.getUser(session, userIds[0]);
        OAuth2 oauth = session.getOAuth2Dao().load(userIds[0]);
        EventBus.getDefault().post(new DefaultAuthResponse(user, oauth));
        // Nothing goes to onPostExecute; the posted event is the only result.
        return null;
    }
}
