/*
 * Lists the videos of the current global order (OverallSituation.curriculumBean) with their count
 * and total price, one row per video. onCreate first checks for a logged-in user. If there is
 * none, it calls programClear and builds no views; otherwise it sets up the header and initView
 * fills the summary and list. super.onCreate runs after either branch. The adapter reads the list
 * it was given, and each row shows the title plus either a price or a free marker.
 */
package com.dalrilio.boutique;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.dalrilio.boutique.bean.VideoModelBean;
import com.syderen.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RechargeWholeActivity extends BaseActivity {

    private RelativeLayout main_header;
    private ImageView main_header_back;
    private TextView main_header_name;
    private ListView whole_list;
    private TextView whole_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a login no layout is set, so every view field stays null.
        if (MarsControl.getSingleton().LoginRenlelin == null){
            Control.getSingleton().programClear(this);
        }else {
            OverallSituation.contextList.add(this);
            // Requested before setContentView, as window features must be.
            requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
            setContentView(R.layout.orser_details_whole);
            CommonUtil.getInstance().setColor(this,getResources().getColor(R.color.font_color_white));
            main_header = (RelativeLayout) findViewById(R.id.main_header);
            main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
            main_header_back.setVisibility(View.VISIBLE);
            main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
            // The header count is the list size, so curriculumBean and its order list must already
            // be set when this screen opens.
            main_header_name.setText("购买视频("+OverallSituation.curriculumBean.getOrderModelList().size()+")");
            main_header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            //初始化页面
            initView();
        }
        super.onCreate(savedInstanceState);
    }

    private WholeAdapter adapter;
    private void initView() {
        whole_name = (TextView) findViewById(R.id.whole_name);
        // For example, 3 videos with money 30 read "3个视频，合计：30元".
        whole_name.setText(OverallSituation.curriculumBean.getOrderModelList().size()+"个视频，合计："+ OverallSituation.curriculumBean.getMoney()+"元");
        whole_list = (ListView) findViewById(R.id.whole_list);
        // The adapter keeps a reference to the global list, not a copy.
        adapter = new WholeAdapter(OverallSituation.curriculumBean.getOrderModelList());
        whole_list.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        // Header view references are dropped before super.onDestroy runs.
        main_header = null;
        main_header_back = null;
        main_header_name = null;
        EventBus.getDefault().unregister(this);
        OverallSituation.contextList.remove(this);
        Control.getSingleton().gc();
        super.onDestroy();
    }

    /**
     * Builds each row by position from the list; getCount follows the list size.
     */
    class WholeAdapter extends BaseAdapter {

        private ArrayList<VideoModelBean> orderModelList;
        public WholeAdapter(ArrayList<VideoModelBean> orderModelList) {
            this.orderModelList = orderModelList;
        }

        @Override
        public int getCount() {
            return orderModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row is inflated and its views are cached in the tag once, and
            // recycled rows reuse the cached views.
            Holder holder;
            final VideoModelBean bean = orderModelList.get(position);


            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(RechargeWholeActivity.this)
                        .inflate(R.layout.my_order_while, null);
                holder.order_item_name = (TextView) convertView
                        .findViewById(R.id.order_item_name);
                holder.order_item_xuebi = (TextView) convertView
                        .findViewById(R.id.order_item_xuebi);
                holder.order_item_free = (TextView) convertView
                        .findViewById(R.id.order_item_free);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.order_item_name.setText(bean.getVtitle());
            //判断视频的费用并展示
            if (bean.getPrice().equals("0")) {
                // Both branches set both visibilities, because a recycled row may still carry the
                // other state.
                holder.order_item_free.setVisibility(View.VISIBLE);
                holder.order_item_xuebi.setVisibility(View.GONE);
            } else {
                holder.order_item_free.setVisibility(View.GONE);
                holder.order_item_xuebi.setVisibility(View.VISIBLE);
                holder.order_item_xuebi.setText(bean.getPrice()+"元");
            }
            return convertView;
        }
    }
    /**
     * Caches a row's title, price and free views so getView does not look them up again.
     */
    class Holder {
        private TextView order_item_name, order_item_xuebi,order_item_free;
    }
}
