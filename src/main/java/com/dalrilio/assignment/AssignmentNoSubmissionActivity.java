/*
 * Builds the not-submitted page of the class-detail pager and loads its data. initView binds the
 * grid from a view inflated by the host, and initData posts a request for the not-submitted users
 * off the main thread. The reply reaches mHandler as message 2, and get_data parses its "Data"
 * array into jsonArray. get_data also sends the count to the host's tab label and either sets a
 * grid adapter or shows the empty label. The grid adapter and the click listener both index into
 * that same jsonArray by position.
 */
package com.dalrilio.assignment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.animation.MyGridView;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.dalrilio.BaseActivity;
import com.dalrilio.contacts.ContactFriendInfoActivity;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业二级页面未提交人员
 *
 */
public class AssignmentNoSubmissionActivity extends BaseActivity {

    private MyGridView grade_user;
    LayoutInflater inflater;
    TextView set_name;
    private UserAdapter userAdapter;

    @Override
    protected void onDestroy() {
        Control.getSingleton().gc();
        super.onDestroy();
    }

    public void initView(View view, LayoutInflater layoutInflater) {
        inflater= layoutInflater;
        // The views come from the page layout passed in by AssignmentClassDetailsActivity, not
        // from a content view set on this object.
        grade_user= (MyGridView) view.findViewById(R.id.grade_user);
        set_name= (TextView) view.findViewById(R.id.set_name);
        grade_user.setOnItemClickListener(new UserOnItem());
    }

    /**
     * 获取数据
     */
    public void initData() {
        Map<String, String> map= new HashMap<String, String>();
        map.clear();
        map.put("UserId", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
        map.put("SessionKey", MarsControl.getSingleton().sessionKey);
        map.put("OS", "2");
        // Reads workid and classid through the host's static reference, so the host must have run
        // initView before this is called.
        map.put("ItemId", "" + AssignmentClassDetailsActivity.assignmentClassDetailsActivity.workid);
        map.put("ClassId", "" + AssignmentClassDetailsActivity.assignmentClassDetailsActivity.classid);

        // The URL lookup and the POST run on a new thread; the reply comes back through mHandler,
        // whose case 2 expects the response body as a String in msg.obj.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url= ClientConnImp.getSingleton().NetQueryWebApi("schoolhomework", "getHomeworkNotSubmitUsers");
                Log.e("dahui", "getHomeworkNotSubmitUsers==url===" + url);
                OkhttpRequest.getInstance().postInit(url, mHandler, map, 2, 2);
            }
        }).start();

    }
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs this object;
     * message 1 is ignored and message 2 carries the response text.
     */
    public Handler mHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    String data= (String) msg.obj;
                    get_data(data);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * The parsed reply is shared with UserAdapter and UserOnItem, and grid position n is entry n
     * of jsonArray.
     */
    JSONObject json;
    JSONArray jsonArray;

    private void get_data(String data) {
        Log.e("dahui", "getUndoStudent==data===" + data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    json= new JSONObject(data);
                    jsonArray= json.getJSONArray("Data");
                    // For example a "Data" array of 3 entries sets the host tab to "未提交(3)" and
                    // fills the grid; an empty array sets it to "未提交(0)" and shows set_name
                    // instead.
                    int notNum= jsonArray.length();
                    AssignmentClassDetailsActivity.assignmentClassDetailsActivity.setNotSubmissionNum(notNum);
                    if (jsonArray.length() > 0) {
                        userAdapter= new UserAdapter();
                        grade_user.setAdapter(userAdapter);
                    } else
                        set_name.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Any failure while parsing the reply, such as a body that is not JSON or has
                    // no "Data" array, ends here and only shows a toast, using
                    // AssignmentActivity's instance as the context.
                    Toast.makeText(AssignmentActivity.assignmentActivity, "网络超时！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    class UserOnItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The clicked position is read back from jsonArray to get that user's id for the
                // contact page.
                int userid= jsonArray.getJSONObject(position).getInt("UserId");
                Intent intent= new Intent(AssignmentClassDetailsActivity.assignmentClassDetailsActivity,
                        ContactFriendInfoActivity.class);
                intent.putExtra("userid", userid);// userid为传递的好友信息的id
                AssignmentClassDetailsActivity.assignmentClassDetailsActivity.startActivity(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 until a reply has been parsed.
            if (jsonArray == null)
                return 0;
            else
                return jsonArray.length();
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
        public View getView(final int position, View view, ViewGroup parent) {
            final Holder holder;
            // A new row is inflated only when there is no recycled view; otherwise the Holder
            // stored in the tag is reused.
            if (view == null) {
                holder= new Holder();
                view= inflater.inflate(R.layout.assignment_nosub_item, null);
                holder.members_item_face= (ImageView) view.findViewById(R.id.members_item_face);
                holder.members_item_name= (TextView) view.findViewById(R.id.members_item_name);
                view.setTag(holder);
            } else
                holder= (Holder) view.getTag();
            try {
                JSONObject jsonObject= jsonArray.getJSONObject(position);
                // The face image and name are read from the entry at this row's position, with the
                // host activity as the context.
                CommonUtil.getInstance().setFaceImage(AssignmentClassDetailsActivity.assignmentClassDetailsActivity,
                        jsonObject.getString("FacePath"), holder.members_item_face);
                holder.members_item_name.setText(jsonObject.getString("UserName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    class Holder {
        private ImageView members_item_face;
        private TextView members_item_name;
    }

}
