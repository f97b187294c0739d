/*
 * Shows a withdrawal dialog that takes an amount and checks it against the balance given at
 * construction. On OK, it checks the number format, then the balance, then a minimum of 0.01, and
 * only when all pass does it dismiss and pass the entered text to OnWithdrawListener. Both balance
 * and the input are parsed with Double.parseDouble, so balance must be a numeric string, and
 * setListener must be called before OK is pressed.
 */
package com.zz2020.ztbclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zz2020.ztbclient.R;

public class WithdrawDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public Button okButton;
    private EditText amountInput;
    /**
     * Kept as a string and parsed again on each OK tap; a non-numeric value makes parseDouble
     * throw NumberFormatException.
     */
    private String balance;
    
    public interface OnWithdrawListener {
        void onWithdraw(String money);
    }
    
    private OnWithdrawListener listener;

    public WithdrawDialog(Context context,String balance) {
        super(context, R.style.InputDialog);
        this.setContentView(R.layout.activity_draw_dialog);
        this.context = context;

        this.setCanceledOnTouchOutside(true);

        okButton = (Button) this.findViewById(R.id.tv_ok);
        amountInput = (EditText) this.findViewById(R.id.et_money);
        
        okButton.setOnClickListener(this);

        this.balance = balance;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_ok) {
            String moneyInput = amountInput.getText().toString().trim();
            // Only digits with at most one decimal point make an amount; "." or "1.2.3" do not.
            if (TextUtils.isEmpty(moneyInput) || !moneyInput.matches("\\d+\\.?\\d*|\\.\\d+")) {
                Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
            }
            else if(Double.parseDouble(balance)<Double.parseDouble(moneyInput)) {
                Toast.makeText(context, "超过可提现余额", Toast.LENGTH_SHORT).show();
            }
            else {
                // The zero and tiny amounts that pass the earlier checks are caught here, so "0"
                // or "0.001" gives the same error toast.
                if (Double.parseDouble(moneyInput) < 0.01) {
                    Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                this.dismiss();
                // The listener receives the trimmed text exactly as typed, for example "12." or
                // ".5", not a reformatted number.
                listener.onWithdraw(moneyInput);
            }
        }
    }

    public OnWithdrawListener getListener() {
        return listener;
    }

    public void setListener(OnWithdrawListener listener) {
        this.listener = listener;
    }
}
