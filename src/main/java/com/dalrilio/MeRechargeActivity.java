/*
 * Lists fixed recharge offers, each a price paired with a number of gold coins, and opens the
 * payment screen for the chosen offer. Each row's buy button passes its money and gold amounts in
 * the intent.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

public class MeRechargeActivity extends BaseActivity {
    private RelativeLayout main_header;
    private ImageView main_header_back;
    private TextView main_header_name;

    private ListView me_recharge_listview;
    private RechargeAdapter rechargeAdapter;

    /**
     * money and gold are parallel arrays: entry i of one goes with entry i of the other, so both
     * must stay the same length.
     */
    private int[] money = {50, 100, 200, 400, 600};
    private int[] gold = {30, 70, 160, 340, 520};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no login, the program is cleared and no view is set up. super.onCreate still runs
        // below in both cases.
        if (MarsControl.getSingleton().LoginRenlelin == null) {
            Control.getSingleton().programClear(this);
        } else {
            // Registered in the shared activity list and removed again in onDestroy.
            OverallSituation.contextList.add(this);


            // requestWindowFeature has to come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.me_recharge);

            CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));

            main_header = (RelativeLayout) findViewById(R.id.main_header);
            main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
            main_header_back.setVisibility(View.VISIBLE);
            main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
            main_header_name.setText("充值");


            me_recharge_listview = (ListView) findViewById(R.id.me_recharge_listview);
            rechargeAdapter = new RechargeAdapter();
            me_recharge_listview.setAdapter(rechargeAdapter);

            main_header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        OverallSituation.contextList.remove(this);
        super.onDestroy();
    }

    /**
     * Builds one row per money entry. getItem and getItemId both return the position itself.
     */
    class RechargeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return money.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder = null;
            // Recycles rows through a Holder kept in the view's tag, so the child lookups run only
            // when a row is first inflated.
            if (view == null) {
                holder = new Holder();
                LayoutInflater inflater = LayoutInflater.from(MeRechargeActivity.this);
                view = inflater.inflate(R.layout.me_recharge_item, null);
                holder.rechargr_money = (TextView) view.findViewById(R.id.rechargr_money);
                holder.rechargr_gold = (TextView) view.findViewById(R.id.rechargr_gold);
                holder.rechargr_buy = (Button) view.findViewById(R.id.rechargr_buy);
                view.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // For position 2 this shows "￥200" and "兑换160金币".
            holder.rechargr_money.setText("￥" + money[position]);
            holder.rechargr_gold.setText("兑换" + gold[position] + "金币");
            // The listener is set on every bind because a recycled row may now stand for a
            // different position.
            holder.rechargr_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MeRechargeActivity.this, MeRechargeBuyActivity.class);
                    intent.putExtra("money", money[position]);
                    intent.putExtra("gold", gold[position]);
                    startActivity(intent);
                }
            });


            return view;
        }

    }

    class Holder {
        private TextView rechargr_money;
        private TextView rechargr_gold;
        private Button rechargr_buy;
    }
}
