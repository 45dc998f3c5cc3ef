/*
 * Loads the user's wrong-answer counts per subject and lists them with one icon per subject.
 * getWorkData sends the request through OkhttpRequest on a worker thread and hands over mHandler
 * with code 1. The handler passes the response string to get_data, which parses it, stores the
 * Data array in jsonArray and refreshes MyAdapter. The adapter reads jsonArray and the shared
 * resourceId field, both written on the main thread.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.animation.OnRefreshListener;
import com.renlelin.animation.SilderListView2;
import com.renlelin.control.Control;
import com.renlelin.util.DrawableArray;
import com.renlelin.util.LoadProgressDialog;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题本的界面
 */
public class WorkErrorSubjectActivity extends BaseActivity implements OnRefreshListener {
    private SilderListView2 sliderLv;
    private MyAdapter adapter;
    LayoutInflater inflater;
    /**
     * jsonArray stays null until a successful response with RecordCount above zero.
     */
    JSONObject json;
    JSONArray jsonArray;
    private TextView content_no;
    /**
     * This Handler is created on the main thread, so it runs there. what 1 carries the raw
     * response string in obj. what 3 shows a failure toast and closes the loading dialog. Other
     * codes are ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    get_data(result);
                    break;
                case 3:
                    Toast.makeText(WorkErrorSubjectActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    loadingFinish();
                    break;
            }
        }
    };
    /**
     * Subject names from R.array.subject_arr; a name's index here picks the icon with the same
     * index.
     */
    private ArrayList<String> list;
    public String[] subject_text;
    /**
     * Set from RecordCount; it only chooses between the list and the empty text, while the row
     * count comes from the length of jsonArray.
     */
    public long noticeSize = 0;
    int resourceId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike the other screens, super.onCreate runs first here, and the screen is not added to
        // the shared context list.
        super.onCreate(savedInstanceState);
        if (MarsControl.getSingleton().LoginRenlelin == null) {
            Control.getSingleton().programClear(this);
        } else {
            setContentView(R.layout.work_error_subject);

            RelativeLayout main_header = (RelativeLayout) findViewById(R.id.main_header);
            TextView main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
            main_header_name.setText("错题本");
            ImageView main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
            main_header_back.setVisibility(View.VISIBLE);

            main_header_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            inflater = LayoutInflater.from(this);

            initView();
        }
    }

    private void initView() {
        subject_text = getResources().getStringArray(R.array.subject_arr);
        list = new ArrayList<String>(Arrays.asList(subject_text));

        sliderLv = (SilderListView2) findViewById(R.id.sliderLv);
        content_no = (TextView) findViewById(R.id.content_no);

        adapter = new MyAdapter();
        sliderLv.setOnItemClickListener(new ListOnItem());
        sliderLv.setOnRefreshListener(WorkErrorSubjectActivity.this);
        sliderLv.setAdapter(adapter);
        getWorkData();
    }

    private void loading() {
        LoadProgressDialog.createDialog(this);//加载进程
    }

    /**
     * Does nothing when no dialog is held, e.g. after the no-network path, which never opens one.
     */
    private void loadingFinish() {
        if (LoadProgressDialog.customProgressDialog != null) {
            LoadProgressDialog.customProgressDialog.dismiss();
        }
    }

    private void getWorkData() {
        // Without a network only a toast is shown and no request is made.
        if (Control.getSingleton().isNetworkAvailable(WorkErrorSubjectActivity.this)) {
            loading();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Runs off the main thread; the answer returns through mHandler, whose case 1
                    // forwards it to get_data.
                    String rqUrl = ClientConnImp.getSingleton().NetQueryWebApi("seatwork", "getMyReceivedSeatWorkList");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("UserId", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "");
                    params.put("SessionKey", MarsControl.getSingleton().sessionKey);
                    params.put("OS", "2");
                    params.put("WorkType", "2");
                    OkhttpRequest.getInstance().postInit(rqUrl, mHandler, params, 1, 1);
                }
            }).start();

        } else {
            Toast.makeText(WorkErrorSubjectActivity.this, "当前没有可用网络！", Toast.LENGTH_SHORT).show();
        }
    }

    private void get_data(String data) {
        Log.e("dahui", "makeHomework==data===" + data);
        // mHandler already runs on the main thread, so runOnUiThread executes this at once.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    json = new JSONObject(data);
                    // A missing or non-boolean "Result" throws JSONException. That is caught and
                    // printed, and the views are left as they were.
                    String result = json.getBoolean("Result") + "";
                    if (Boolean.valueOf(result)) {
                        // Example: {"Result":true,"RecordCount":2,"Data":[…]} shows the list with
                        // as many rows as Data holds; RecordCount 0 shows content_no and leaves
                        // any older jsonArray behind the hidden list.
                        noticeSize = json.getInt("RecordCount");
                        if (noticeSize > 0) {
                            jsonArray = json.getJSONArray("Data");
                            content_no.setVisibility(View.GONE);
                            sliderLv.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            content_no.setVisibility(View.VISIBLE);
                            sliderLv.setVisibility(View.GONE);
                        }
                    } else {
                        // A false Result only toasts; the list and empty text keep their previous
                        // visibility.
                        Toast.makeText(WorkErrorSubjectActivity.this, "网络超时！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The loading dialog closes whatever the answer.
                loadingFinish();
            }
        });
    }

    class ListOnItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            //科目详情传跳参数
            Intent intent = new Intent(WorkErrorSubjectActivity.this, InterspaceActivity.class);
            // Every row opens the same screen with sign 33; neither position nor the row's subject
            // is passed.
            intent.putExtra("sign", 33);
            startActivity(intent);
        }

    }

    @Override
    public void onDownPullRefresh() {
        // Neither pull nor load-more fetches again; getWorkData runs only from initView.
        sliderLv.hideHeaderView();
        sliderLv.hideFooterView();//隐藏刷新
    }

    @Override
    public void onLoadingMore() {
        sliderLv.hideHeaderView();
        sliderLv.hideFooterView();
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * Writes the outer field resourceId. A subject not found in list falls back to the last
         * icon in SUBJECT_RES_IDS_new.
         */
        private void getResourceId(String sub) {
            // Example: a subject at index 2 of subject_arr maps to SUBJECT_RES_IDS_new[2], so that
            // array needs at least as many entries as subject_arr.
            if (list.contains(sub)) {
                resourceId = DrawableArray.SUBJECT_RES_IDS_new[list.indexOf(sub)];
            } else {
                resourceId = DrawableArray.SUBJECT_RES_IDS_new[DrawableArray.SUBJECT_RES_IDS_new.length - 1];
            }
        }

        @Override
        public int getCount() {
            return jsonArray == null ? 0 : jsonArray.length();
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
            Holder holder = null;
            // A new row is inflated once and its three views cached in the tag; recycled rows
            // reuse them.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.error_subject_item, null);
                holder.error_subject_face = (ImageView) convertView.findViewById(R.id.error_subject_face);
                holder.error_subject = (TextView) convertView.findViewById(R.id.error_subject);
                holder.error_num = (TextView) convertView.findViewById(R.id.error_num);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // A row whose JSON lacks SubjectName or ErrorCount is logged and skipped, so a
            // recycled view keeps the icon and text it showed before.
            try {
                String subject = jsonArray.getJSONObject(position).getString("SubjectName");
                getResourceId(subject);
                // getResourceId must run just before, since it sets the shared resourceId read
                // here.
                holder.error_subject_face.setBackgroundResource(resourceId);
                holder.error_subject.setText(subject);
                holder.error_num.setText(jsonArray.getJSONObject(position).getInt("ErrorCount") + "");
            } catch (Exception e) {
                Log.e("dahui", "JSONException=====");
                e.printStackTrace();
            }
            return convertView;
        }

    }

    class Holder {
        private ImageView error_subject_face;
        private TextView error_subject;
        private TextView error_num;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Control.getSingleton().gc();
    }

}
