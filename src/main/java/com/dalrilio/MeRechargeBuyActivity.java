/*
 * Shows the payment details for one recharge offer and starts payment when the pay button is
 * pressed. The amounts come from the intent built in MeRechargeActivity. The result screen
 * receives the price and the status that Payment.pay returns.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.boutique.RechargeResultsActivity;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.syderen.R;
import com.syderen.billing.Payment;

public class MeRechargeBuyActivity extends BaseActivity {
    private RelativeLayout main_header;
    private ImageView main_header_back;
    private TextView main_header_name;

    private TextView buy_account;
    private TextView buy_balance;
    private TextView buy_name;
    private TextView buy_price;

    private int money;
    private int gold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same login guard as the recharge list: with no login the program is cleared and no view
        // is built.
        if (MarsControl.getSingleton().LoginRenlelin == null) {
            Control.getSingleton().programClear(this);
        } else {
            OverallSituation.contextList.add(this);


            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.me_recharge_buy);

            CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));

            main_header = (RelativeLayout) findViewById(R.id.main_header);
            main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
            main_header_back.setVisibility(View.VISIBLE);
            main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
            main_header_name.setText("充值支付");

            // If an extra is missing, its amount defaults to 0 and the page shows "0金币" or "0元".
            gold = getIntent().getIntExtra("gold", 0);
            money = getIntent().getIntExtra("money", 0);


            buy_account = (TextView) findViewById(R.id.buy_account);
            buy_balance = (TextView) findViewById(R.id.buy_balance);
            buy_name = (TextView) findViewById(R.id.buy_name);
            buy_price = (TextView) findViewById(R.id.buy_price);


            buy_account.setText(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUsername());
            // Shows the shared OverallSituation.CAIBAOXUBI value as it is when this screen is
            // created.
            buy_balance.setText("" + OverallSituation.CAIBAOXUBI);
            buy_name.setText(gold+"金币");
            buy_price.setText(money+"元");

            main_header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.buy_pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MeRechargeBuyActivity.this, RechargeResultsActivity.class);
                    intent.putExtra("coin", money);
                    // Payment.pay is called on the click thread, and its return value goes out as
                    // "statusCode". The "coin" extra carries the money amount, not the gold
                    // amount.
                    intent.putExtra("statusCode", Payment.pay(money));
                    startActivity(intent);
                }
            });


        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Balances the contextList.add in onCreate. If the login guard skipped the add, this
        // remove finds nothing to remove.
        OverallSituation.contextList.remove(this);
        super.onDestroy();
    }
}
