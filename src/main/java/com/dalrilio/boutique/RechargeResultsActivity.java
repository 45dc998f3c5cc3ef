/*
 * Shows the outcome of a payment for a purchase and refreshes the user's balance. initdata reads
 * the amount and status code from the launching intent and picks the result text, image and button
 * label. When a session value is set, it also fetches the balance on a worker thread, which
 * reports back through mHandler; a message with what 1 goes to parseData. parseData updates the
 * balance text, the global balance and any open profile screen, and posts the balance on EventBus.
 * The isException flag set during setup decides what the button does in onClick.
 */
package com.dalrilio.boutique;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cfwf.cb.usemars.EventBusPojo;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.dalrilio.CustomerServiceActivity;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 充值结果
 *
 */
public class RechargeResultsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * txt_result is bound to the view with id txt_need_coins, not to a view named after the
     * result.
     */
    private TextView txt_rechargeCount,txt_overage,btn_buy,txt_result;
    private ImageView iv_result;
    /**
     * Amount from the "coin" extra, shown with the 元 suffix; it is 0 when the extra is missing.
     */
    private int coin;
    /**
     * True only for status 8000 and unrecognised codes; onClick then opens customer service
     * instead of just closing.
     */
    private boolean isException;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.boutique_recharge_results);
        // Registers in the global activity list; onDestroy removes it again, so the two calls must
        // stay paired.
        OverallSituation.contextList.add(this);
        CommonUtil.getInstance().setColor(this,getResources().getColor(R.color.work));
        // initView must run first, because initdata writes into the views it looks up.
        initView();
        initdata();
    }
    private void initView(){
        RelativeLayout header = (RelativeLayout) findViewById(R.id.main_header);
        ImageView mainHeaderBack = (ImageView) header.findViewById(R.id.main_header_back);
        mainHeaderBack.setVisibility(View.VISIBLE);
        TextView mainHeaderName = (TextView)header.findViewById(R.id.main_header_name);
        mainHeaderName.setText("购买");
        mainHeaderBack.setOnClickListener(this);
        txt_rechargeCount = (TextView)findViewById(R.id.txt_rechargeCount);
        txt_overage = (TextView)findViewById(R.id.txt_overage);
        btn_buy = (TextView)findViewById(R.id.btn_buy);
        txt_result = (TextView)findViewById(R.id.txt_need_coins);
        iv_result = (ImageView) findViewById(R.id.iv_result);
        btn_buy.setOnClickListener(this);
    }
    private void initdata(){
        Intent intent = getIntent();
        if(intent!=null) {
            coin = intent.getIntExtra("coin",0);
            // A missing statusCode gives 0, which matches no case and falls into the default
            // branch: the problem image and a customer-service button.
            int statusCode= intent.getIntExtra("statusCode",0);
            txt_rechargeCount.setText(coin+"元");
            String url = ClientConnImp.getSingleton().NetQueryWebApi("shop_api", "mybalance");
            // The balance is requested only when there is a session; otherwise txt_overage keeps
            // its layout text.
            if (!TextUtils.isEmpty(OkhttpRequest.getInstance().sessionValue)) {
                // The request runs off the main thread, and its result comes back through mHandler
                // on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OkhttpRequest.getInstance().boutiqueBuyList(url, mHandler);
                    }
                }).start();
            }
            // For example, 9000 shows success, 4000 and 1 show a payment failure with a "buy
            // again" label, and 8000 or any other code shows the problem state.
            switch (statusCode){
                case 9000://成功
                    txt_result.setText("购买成功");
                    // Posts an EventBusPojo tagged with this class, code 9000 and "success", so
                    // other subscribers can react to a completed purchase.
                    EventBus.getDefault().post(new EventBusPojo(RechargeResultsActivity.class, 9000,null,"success"));
                    break;
                case 8000://异常
                    txt_result.setText("购买遇到问题，请联系客服");
                    btn_buy.setText("联系客服");
                    isException = true;
                    iv_result.setImageResource(R.drawable.pic_problem);
                    break;
                // Failure cases leave isException false, so the button only closes this screen.
                case 4000://支付宝失败
                    txt_result.setText("购买失败，支付宝扣款失败");
                    btn_buy.setText("重新购买");
                    iv_result.setImageResource(R.drawable.pic_fail);
                    break;
                case 1://微信失败
                    txt_result.setText("购买失败，微信扣款失败");
                    btn_buy.setText("重新购买");
                    iv_result.setImageResource(R.drawable.pic_fail);
                    break;
                default:
                    txt_result.setText("购买遇到问题，请联系客服");
                    btn_buy.setText("联系客服");
                    isException = true;
                    iv_result.setImageResource(R.drawable.pic_problem);
                    break;
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_header_back:
                finish();
                break;
            case R.id.btn_buy:
                // On success or payment failure the button just returns to the previous screen.
                if (!isException) {
                    finish();
                } else {
                    // Customer service is opened first and this screen then finishes, so back does
                    // not return here.
                    startActivity(new Intent(RechargeResultsActivity.this, CustomerServiceActivity.class));
                    finish();
                }
                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Integer balance) {
    }
    /**
     * Expects JSON with "code" and "data", e.g. {"code":200,"data":"35"}, which shows "35元" and
     * stores 35. With data "35.5" the text is still set, but parseInt throws, so the global
     * balance and the profile screen are not updated.
     */
    protected void parseData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String data = json.getString("data");
            Log.e("yang", "充值结果 data："+data);
            int code = json.getInt("code");
            if (code == 200) {
                txt_overage.setText(data+"元");
                int balance = Integer.parseInt(data);
                // Keeps the global balance in step, so screens opened later read the new value.
                OverallSituation.CAIBAOXUBI = balance;
                // The profile screen is updated only if it is currently open.
                if (OverallSituation.meInformationActivity != null){
                    OverallSituation.meInformationActivity.balance = balance;
                    OverallSituation.meInformationActivity.updateBalance();
                }
                // Posts a boxed Integer, delivered to every Integer subscriber, including this
                // activity's own empty handler.
                EventBus.getDefault().post(balance);
            } else {
                CommonUtil.getInstance().promptInfo(txt_rechargeCount,this,"数据获取失败");
            }

        } catch (Exception e) {
            Log.e("yang", "JSONException error :" + e.getLocalizedMessage());
        }
    }
    /**
     * Created while the activity is constructed, so messages are handled on the main thread and
     * may touch views. what 1 carries the response string in obj, what 2 and 3 show prompts, and
     * other codes are ignored.
     */
    public Handler mHandler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String response = (String) msg.obj;
                    parseData(response);
                    break;
                case 2:
                    CommonUtil.getInstance().promptInfo(txt_rechargeCount,RechargeResultsActivity.this,"请求失败，请尝试重新登陆或稍后重试");
                    break;
                case 3:
                    CommonUtil.getInstance().promptInfo(txt_rechargeCount,RechargeResultsActivity.this,"数据获取失败，请稍后重试");
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus no longer holds this finished
        // activity.
        EventBus.getDefault().unregister(this);
        OverallSituation.contextList.remove(this);
    }
}
