/*
 * Shows the signed-in user's profile, earnings and support contact, and lets the user change the
 * bound WeChat ID, copy codes, withdraw the balance and open related screens. Each onResume calls
 * request(24). fetchData maps the ids 24, 35 and 36 to the info, WeChat-change and withdrawal API
 * calls, and onResult parses the JSON reply under the same id. The info reply fills fields such as
 * balance, weixin and the bank details, and onClick later reads them, so those actions use values
 * from the latest successful load. Both onResult and onError first dismiss the loading dialog that
 * onCreate or a click opened.
 */
package com.zz2020.ztbclient.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.common.StringUtils;
import com.zz2020.ztbclient.widget.BindWeixinDialog;
import com.zz2020.ztbclient.widget.DialogHelper;
import com.zz2020.ztbclient.widget.WeixinQrDialog;

import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    private String inviteCode;
    private Button editButton;
    private Button rechargeButton;
    private ImageView editImage;
    private ImageView headImage;
    private TextView nameText;
    private TextView phoneText;
    private TextView inviteText;
    private TextView weixinText;
    private TextView moneyText;
    private TextView inviteCopyText;
    private TextView totalProfitText;
    private TextView todayProfitText;
    private TextView yesterdayProfitText;
    private TextView privacyProtocolText1;
    private TextView privacyProtocolText2;

    private View aboutView;
    private View addLayout;
    private View teamLayout;
    private View douyinLayout;
    private View drawLayout;
    private View profitLayout;
    private View messageLayout;
    private View container;
    private View sendDyLayout;
    private TextView titleText;

    private TextView versionText;

    /**
     * Set from the info reply and passed on unchanged to the profile settings screen when the edit
     * icon is tapped.
     */
    private String avatarUrl;
    private String nickName;

    /**
     * These three bank fields come from the info reply. An empty value or the literal text "null"
     * counts as unset, and the withdrawal click refuses to run while any of them is unset.
     */
    private String bankName;
    private String bankNo;
    private String bankUser;

    /**
     * Normalized to "" when the server sends an empty value or the text "null", so the label never
     * shows "null".
     */
    String weixin;//当前微信号
    /**
     * Set by the bind dialog before request(35), and copied into weixin only after the server
     * reports success.
     */
    String newWeixin;//新输入微信号
    /**
     * Kept as the server's text and parsed with Double.parseDouble every time it is displayed,
     * checked or reduced.
     */
    private String balance;//余额
    /**
     * Snapshot of balance taken at the moment of the withdrawal tap, so the success branch
     * subtracts exactly the amount that was sent.
     */
    private String withdrawAmount;//提现金额
    private ImageView weixinLogoImage;
    /**
     * Both support fields come from the "kf" object of the info reply and are used by the copy
     * button and the QR dialog.
     */
    private String serviceWx;//微信号
    private String serviceQrUrl;//二维码
    private TextView wxNickText;
    private Button copyWxButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        setHeadVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.tv_base_title);
        titleText.setText(R.string.person_center);

        container = findViewById(R.id.rl_container);
        container.setVisibility(View.VISIBLE);
        editImage = (ImageView) findViewById(R.id.iv_edit);
        editImage.setVisibility(View.VISIBLE);
        editImage.setOnClickListener(this);
        headImage = (ImageView) findViewById(R.id.iv_headlogo);
        nameText = (TextView) findViewById(R.id.tv_name);
        inviteText = (TextView) findViewById(R.id.tv_invite);
        weixinText = (TextView) findViewById(R.id.tv_weixin);
        editButton = (Button) findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        moneyText = (TextView) findViewById(R.id.tv_money);
        inviteCopyText = (TextView) findViewById(R.id.tv_invite_copy);
        inviteCopyText.setOnClickListener(this);
        rechargeButton = (Button) findViewById(R.id.btn_recharge);
        rechargeButton.setOnClickListener(this);
        todayProfitText = (TextView) findViewById(R.id.et_todayprofit);
        totalProfitText = (TextView) findViewById(R.id.et_totalProfit);
        yesterdayProfitText = (TextView) findViewById(R.id.et_yestdayProfit);

        weixinLogoImage = (ImageView) findViewById(R.id.iv_weixin_logo);
        weixinLogoImage.setOnClickListener(this);
        wxNickText = (TextView) findViewById(R.id.tv_wxnick);
        copyWxButton = (Button) findViewById(R.id.btn_copy_wx);
        copyWxButton.setOnClickListener(this);

        profitLayout = findViewById(R.id.rl_my_profit);
        profitLayout.setOnClickListener(this);
        douyinLayout = findViewById(R.id.rl_my_douyin);
        douyinLayout.setOnClickListener(this);
        drawLayout = findViewById(R.id.rl_my_draw);
        drawLayout.setOnClickListener(this);
        aboutView = findViewById(R.id.iv_my_about);
        aboutView.setOnClickListener(this);
        teamLayout = findViewById(R.id.rl_my_team);
        teamLayout.setOnClickListener(this);
        messageLayout = findViewById(R.id.rl_my_message);
        messageLayout.setOnClickListener(this);
        addLayout = findViewById(R.id.rl_my_add);
        addLayout.setOnClickListener(this);
        sendDyLayout = findViewById(R.id.rl_send_dy);
        sendDyLayout.setOnClickListener(this);
        // This loading dialog stays up until the request started by onResume reaches onResult or
        // onError, which both dismiss it.
        DialogHelper.showCancelable(this, getString(R.string.text_load), false);

        versionText = (TextView) findViewById(R.id.tv_version);
        // Prefixed with "v", so a lookup failure shows "v1.0.0".
        versionText.setText("v" + getVersionName());

        privacyProtocolText1 = (TextView) findViewById(R.id.privacy_protocol_content1);
        privacyProtocolText2 = (TextView) findViewById(R.id.privacy_protocol_content2);
        privacyProtocolText1.setOnClickListener(this);
        privacyProtocolText2.setOnClickListener(this);
    }

    /**
     * Reads the installed versionName of this package and falls back to "1.0.0" if PackageManager
     * throws NameNotFoundException.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        String version;
        try {
            version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "1.0.0";
        }
        return version;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and again on every return to this screen, so changes made on the
        // edit or bank screens are reloaded.
        request(24);
    }

    @Override
    public Object fetchData(int requestId, String type) throws RequestException {
        switch (requestId) {
            case 24:
                return apiClient.getInfo();
            case 35:
                return apiClient.changeInfoWeixin(newWeixin);
            case 36:
                return apiClient.drawCash(withdrawAmount);
            default:
                return null;
        }
    }

    @Override
    public void onResult(int requestId, Object data) {

        DialogHelper.dismiss();
        if (data != null) {
            // All three handled ids expect the raw reply as a String that contains a JSON object.
            String result = (String) data;
            Logger.e("xxx", "getMsgResult=" + result);
            switch (requestId) {

                case 24:
                    try {
                        JSONObject object = new JSONObject(result);
                        // A "result" of "0" means success. Any other value shows the server's
                        // "message" in a toast and leaves the fields unchanged.
                        if ("0".equals(object.getString("result"))) {
                            JSONObject dataJson = object.getJSONObject("data");
                            JSONObject info = dataJson.getJSONObject("info");
                            nickName = info.getString("nickName");
                            bankName = info.getString("bankName");
                            // The server key is "bankNO" with capital letters, unlike the field
                            // name.
                            bankNo = info.getString("bankNO");
                            bankUser = info.getString("bankUser");

                            weixin = info.getString("weixin");
                            if (TextUtils.isEmpty(weixin) || "null".equals(weixin)) {
                                weixin = "";
                            }
                            String phone = info.getString("phone");
                            avatarUrl = info.getString("face");
                            inviteCode = info.getString("invite");
                            String totalProfit = info.getString("totalProfit");
                            // A non-numeric amount throws NumberFormatException, which the catch
                            // below only logs. Views after that point keep their old text; for
                            // example, a bad "surplus" leaves the balance and profit labels not
                            // yet set.
                            totalProfitText.setText(StringUtils.formatMoney(Double.parseDouble(totalProfit)));
                            balance = info.getString("surplus");
                            moneyText.setText(StringUtils.formatMoney(Double.parseDouble(balance)));

                            String todayProfit = info.getString("todayProfit");
                            todayProfitText.setText(StringUtils.formatMoney(Double.parseDouble(todayProfit)));
                            String yesterdayProfit = info.getString("yesterdayProfit");
                            yesterdayProfitText.setText(StringUtils.formatMoney(Double.parseDouble(yesterdayProfit)));

                            Glide.with(this)
                                    .load(avatarUrl)
                                    .error(R.drawable.logo)
                                    .into(headImage);
                            // Falls back to the phone number when the nickname is empty.
                            if (TextUtils.isEmpty(nickName)) {
                                nameText.setText(phone);
                            } else {
                                nameText.setText(nickName);
                            }

                            inviteText.setText("邀请码:" + inviteCode);
                            weixinText.setText("微信号:" + weixin);
                            phoneText.setText("手机号:" + phone);

                            // "kf" is read after the profile views are filled, so if it is missing
                            // the profile still shows and only the support contact is left blank.
                            JSONObject serviceJson = dataJson.getJSONObject("kf");
                            serviceWx = serviceJson.getString("wx");
                            String wxNick = serviceJson.getString("wxnick");
                            serviceQrUrl = serviceJson.getString("wxqr");

                            Glide.with(this)
                                    .load(serviceQrUrl)
                                    .error(R.drawable.logo)
                                    .into(weixinLogoImage);
                            wxNickText.setText(wxNick);
                        } else {
                            Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 35://换绑微信
                    try {
                        JSONObject object = new JSONObject(result);
                        if ("0".equals(object.getString("result"))) {
                            // The new ID becomes current only after success. On failure the old
                            // weixin stays in place and is shown again next time.
                            weixin = newWeixin;
                            weixinText.setText("微信号:" + weixin);
                            Toast.makeText(this, "绑定微信号成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 36://申请提现
                    try {
                        JSONObject object = new JSONObject(result);
                        if ("0".equals(object.getString("result"))) {
                            // The balance is computed locally, with no reload. withdrawAmount is
                            // always the whole balance, so "25.50" minus "25.50" leaves zero, which
                            // the withdrawal check then refuses.
                            balance = String.valueOf(Double.parseDouble(balance) - Double.parseDouble(withdrawAmount));
                            moneyText.setText(StringUtils.formatMoney(Double.parseDouble(balance)));
                            Toast.makeText(this, "提现申请提交成功，等待管理审核", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onError(int requestId, int errorCode, Object errorTip) {
        // Errors only close the dialog. No message is shown and every field keeps its previous
        // value.
        DialogHelper.dismiss();
    }

    @Override
    public void onClick(View v) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        switch (v.getId()) {
            case R.id.iv_edit: {
                Intent intent = new Intent(this, MyInfoSettingActivity.class);
                // The avatar and nickname are null if no info load has succeeded yet.
                intent.putExtra("imagePath", avatarUrl);
                intent.putExtra("nickname", nickName);
                startActivity(intent);
                break;
            }
            case R.id.btn_edit://编辑微信
                // The dialog opens with the current ID filled in. On confirm it stores the input
                // and starts request 35 behind a loading dialog.
                BindWeixinDialog dialog = new BindWeixinDialog(this, weixin);
                dialog.setListener(new BindWeixinDialog.OnInputConfirmListener() {
                    @Override
                    public void onInput(String input) {
                        newWeixin = input;

                        DialogHelper.showCancelable(MyInfoActivity.this, getString(R.string.text_load), false);
                        request(35);
                    }
                });
                dialog.show();
                break;
            case R.id.iv_my_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.rl_my_add:
                startActivity(new Intent(this, InviteActivity.class));
                break;
            case R.id.tv_invite_copy:
                clipboardManager.setText(inviteCode);
                Toast.makeText(this, "邀请码复制成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_recharge://申请提现
                // Checks run in order: unset bank details first, then a balance below one. For
                // example, "0.80" is refused and "1.00" is sent.
                if (TextUtils.isEmpty(bankName) || TextUtils.isEmpty(bankNo)
                        || TextUtils.isEmpty(bankUser)
                        || "null".equals(bankName) || "null".equals(bankNo) || "null".equals(bankUser)) {
                    Toast.makeText(this, "请先完善收款信息", Toast.LENGTH_SHORT).show();
                    return;
                } else if (Double.parseDouble(balance) < 1) {
                    Toast.makeText(this, "可提现余额不足一元", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The whole balance is requested; there is no partial amount.
                withdrawAmount = balance;
                DialogHelper.showCancelable(this, getString(R.string.text_load), false);
                request(36);
                break;
            case R.id.rl_send_dy:
                startActivity(new Intent(this, SendDyActivity.class));
                break;
            case R.id.rl_my_team:
                startActivity(new Intent(this, TeamRefreshMultiActivity.class));
                break;
            case R.id.rl_my_douyin:
                startActivity(new Intent(this, MyDouYinRefreshMultiActivity.class));
                break;
            case R.id.rl_my_draw:
                startActivity(new Intent(this, WithDrawRefreshMultiActivity.class));
                break;
            case R.id.rl_my_message:
                startActivity(new Intent(this, MessageRefreshMultiActivity.class));
                break;
            case R.id.privacy_protocol_content1:
                // Both terms pages open in ProgressWebActivity, with a string resource as the
                // title.
                ProgressWebActivity.launch(this, getString(R.string.privacy_protocol_content1111), "https://service.example/protocol.html");
                break;
            case R.id.privacy_protocol_content2:
                ProgressWebActivity.launch(this, getString(R.string.privacy_protocol_content2), "https://service.example/private.html");
                break;
            case R.id.rl_my_profit: {
                // The bank details go to the account screen under the keys "bankName", "bankNo"
                // and "name". The onResume reload then picks up any edits made there.
                Intent intent = new Intent(this, DrawAccountActivity.class);
                intent.putExtra("bankName", bankName);
                intent.putExtra("bankNo", bankNo);
                intent.putExtra("name", bankUser);
                startActivity(intent);
                break;
            }
            case R.id.iv_weixin_logo:
                // Opens the support QR code that the last info reply supplied.
                new WeixinQrDialog(this, serviceQrUrl).show();
                break;
            case R.id.btn_copy_wx:
                clipboardManager.setText(serviceWx);
                Toast.makeText(this, "微信号复制成功", Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
        }
    }

}
