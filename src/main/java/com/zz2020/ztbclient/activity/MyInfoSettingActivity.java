/*
 * Shows the avatar and nickname handed over by the profile screen, and offers an editor for them,
 * a password reset screen and logout. The editor starts with request code 2000, and
 * onActivityResult acts only when the result code is 2001; it then shows and keeps the returned
 * nickname and image path. Logout blanks the stored phone and password through ContextHelper
 * before LoginActivity.launch.
 */
package com.zz2020.ztbclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.common.ContextHelper;
import com.zz2020.ztbclient.widget.CircleImageView;

public class MyInfoSettingActivity extends BaseActivity implements View.OnClickListener {
    private CircleImageView headImage;
    private Button logoutButton;
    private View topInfoLayout;
    private View passwordLayout;

    private TextView nicknameText;
    private ContextHelper prefs;
    private ImageView backButton;
    private TextView titleText;
    private String nickname;
    private String avatarPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo_setting);
        ZZApplication.getInstance().addActivity(this);

        prefs = new ContextHelper(this);

        titleText = (TextView) findViewById(R.id.tv_base_title);
        titleText.setText("用户信息");
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        setHeadVisibility(View.GONE);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);

        // Both extras come from the caller and can be null when the caller had not loaded them
        // yet.
        avatarPath = getIntent().getStringExtra("imagePath");
        nickname = getIntent().getStringExtra("nickname");

        // Must run after the extras are read, because it loads them straight into the views.
        initViews();
    }

    private void initViews() {
        headImage = (CircleImageView) findViewById(R.id.iv_head);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);

        Glide.with(this)
                .load(avatarPath)
                .error(R.drawable.logo)
                .into(headImage);
        nicknameText.setText(nickname);

        topInfoLayout = findViewById(R.id.rl_top_info);
        topInfoLayout.setOnClickListener(this);
        passwordLayout = findViewById(R.id.rl_user_password);
        passwordLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_info:
                Intent intent = new Intent(MyInfoSettingActivity.this, EditInfoActivity.class);
                intent.putExtra("imagePath", avatarPath);
                intent.putExtra("nickname", nickname);
                // Request code 2000 is the only one that onActivityResult handles.
                startActivityForResult(intent, 2000);
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_user_password:
                startActivity(new Intent(this, PasswordResetByOldPasswordActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Only the OK button clears the saved
     * login, and cancel just closes the dialog.
     */
    private void showLogoutDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.remain)).setMessage("确定退出当前账号?")
                .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The credentials are overwritten with empty strings rather than removed.
                        prefs.putString("phone", "");
                        prefs.putString("password", "");
                        LoginActivity.launch(MyInfoSettingActivity.this);

                    }
                }).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(false);
        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match. A back press from the editor returns RESULT_CANCELED and is
        // ignored.
        if (2000 == requestCode && 2001 == resultCode) {
            try {
                // If data or its extras are null, the exception is swallowed and the screen keeps
                // its previous avatar and name.
                String name = data.getExtras().getString("nickname");
                String imagePath = data.getExtras().getString("imagePath");

                Logger.e("xxx", "imagePath=33=" + imagePath);
                // relative paths are served from the API host
                if (!(imagePath.startsWith("http"))) {
                    imagePath = "https://media.example/" + imagePath;
                }
                Glide.with(this)
                        .load(imagePath)
                        .error(R.drawable.logo)
                        .into(headImage);
                nicknameText.setText(name);
                // The editor opens on what was saved last.
                avatarPath = imagePath;
                nickname = name;
            } catch (Exception e) {

            }

        }
    }
}
