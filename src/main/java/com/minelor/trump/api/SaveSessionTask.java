/*
 * Writes a user and an OAuth2 grant to the local database on the AsyncTask background thread, so a
 * session can be stored without blocking the caller's thread.
 */
package com.minelor.trump.api;

import android.os.AsyncTask;

import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.model.DaoSession;
import com.minelor.trump.model.OAuth2;
import com.minelor.trump.model.User;

/**
 * Saves the signed-in user and its token; a null argument is skipped.
 */
class SaveSessionTask extends AsyncTask<Void, Integer, Void> {
    private User user;
    private OAuth2 oauth;

    public SaveSessionTask(User user, OAuth2 oauth) {
        this.user = user;
        this.oauth = oauth;
    }

    protected Void doInBackground(Void... v) {
        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        if (user != null) {
            DaoOperations.saveUser(session, user);
        }
        if (oauth != null) {
            // insertOrReplace overwrites a stored grant with the same key instead of failing on
            // it.
            session.getOAuth2Dao().insertOrReplace(oauth);
        }
        return null;
    }
}
