package com.zz2020.ztbclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.fragment.LoginAccountFragment;
import com.zz2020.ztbclient.fragment.LoginCardFragment;

/**
 * Login screen: hosts the account (phone + password) and the SMS-code login fragments, one shown
 * at a time, switched by the two tabs at the top. The shown fragment gets
 * setUserVisibleHint(true), which its lazy loading waits for.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG_ACCOUNT = "login_account";
    private static final String TAG_CARD = "login_card";

    private TextView accountTab;
    private TextView cardTab;
    private View accountLine;
    private View cardLine;

    private Fragment accountFragment;
    private Fragment cardFragment;

    /**
     * Opens the login screen as the only screen left: a new cleared task, and every activity in
     * the application's list is finished.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ZZApplication.getInstance().finishAllActivities();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setHeadVisibility(View.GONE);
        ZZApplication.getInstance().addActivity(this);

        accountTab = (TextView) findViewById(R.id.tv_login_account);
        cardTab = (TextView) findViewById(R.id.tv_login_card);
        accountLine = findViewById(R.id.v_login_account_line);
        cardLine = findViewById(R.id.v_login_card_line);
        accountTab.setOnClickListener(this);
        cardTab.setOnClickListener(this);

        // Fragments restored after a recreation are reused instead of being added a second time.
        FragmentManager fm = getSupportFragmentManager();
        accountFragment = fm.findFragmentByTag(TAG_ACCOUNT);
        if (accountFragment == null) {
            accountFragment = LoginAccountFragment.newInstance();
        }
        cardFragment = fm.findFragmentByTag(TAG_CARD);
        if (cardFragment == null) {
            cardFragment = LoginCardFragment.newInstance();
        }
        showFragment(true);
    }

    private void showFragment(boolean account) {
        Fragment shown = account ? accountFragment : cardFragment;
        Fragment hidden = account ? cardFragment : accountFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!shown.isAdded()) {
            transaction.add(R.id.fl_login_content, shown, account ? TAG_ACCOUNT : TAG_CARD);
        }
        transaction.show(shown);
        if (hidden.isAdded()) {
            transaction.hide(hidden);
            hidden.setUserVisibleHint(false);
        }
        transaction.commit();
        shown.setUserVisibleHint(true);

        accountTab.setSelected(account);
        cardTab.setSelected(!account);
        accountLine.setVisibility(account ? View.VISIBLE : View.INVISIBLE);
        cardLine.setVisibility(account ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_account:
                showFragment(true);
                break;
            case R.id.tv_login_card:
                showFragment(false);
                break;
        }
    }
}
