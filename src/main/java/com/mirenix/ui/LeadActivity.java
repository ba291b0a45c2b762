/*
 * Decides at launch whether to forward to MainActivity or show an introductory pager with login
 * and register buttons. onCreate registers for events and reads the login state. A positive state
 * leaves the screen empty until an AutoLoginResultEvent arrives; success then forwards and failure
 * builds the pager. setupViews is guarded by pagerAdapter, so of the calls from onCreate, the
 * event and onNewIntent only the first builds anything. Coming back from another activity with any
 * result other than RESULT_CANCELED also forwards to MainActivity.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.widget.Button;

import com.minelor.trump.protocol.AutoLoginResultEvent;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.util.ErrorCode;
import com.viewpagerindicator.IconPageIndicator;
import de.greenrobot.event.EventBus;

public class LeadActivity extends ActionBarActivity {

    private LeadPagerAdapter pagerAdapter;
    private ViewPager pager;
    private IconPageIndicator indicator;
    private Button registerButton;
    private Button loginButton;

    private void setupViews() {
        if (pagerAdapter == null) {
            setContentView(R.layout.activity_lead);
            pagerAdapter = new LeadPagerAdapter(getSupportFragmentManager());
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(pagerAdapter);
            indicator = (IconPageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(pager);
            // Keeps up to four pages on each side of the current one in memory.
            pager.setOffscreenPageLimit(4);
            // The guide is shown without the action bar.
            this.getSupportActionBar().hide();
            loginButton = (Button) findViewById(R.id.login);
            registerButton = (Button) findViewById(R.id.register);
            loginButton.setOnClickListener(new LeadLoginClickListener(
                    this));
            registerButton.setOnClickListener(new LeadSignupClickListener(this));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if(resultCode != RESULT_CANCELED) {
            Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
            this.startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        int flag = AccountManager.getInstance().checkLoginState();
        // 0 forwards at once and a negative value shows the guide. A positive value does neither,
        // and the AutoLoginResultEvent decides.
        if (flag == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
            finish();
        } else if (flag <= 0) {
            setupViews();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(AutoLoginResultEvent response) {
        // Any code other than NO_ERROR falls back to the guide, so the user can still log in by
        // hand.
        if(response.getCode() == ErrorCode.NO_ERROR.getCode()) {
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
            finish();
        } else {
            setupViews();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        intent.getExtras();
        // Builds the pager if it is not there yet, for example when a new intent arrives while the
        // screen is still waiting for the auto-login result.
        setupViews();
    }
}
