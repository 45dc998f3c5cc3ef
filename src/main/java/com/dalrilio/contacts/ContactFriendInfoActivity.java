/*
 * Shows the profile of one user, picked by the "userid" intent extra, and lets the viewer message
 * or remove a friend or open the user's personal space page. onCreate calls initView, which binds
 * the views, fills placeholder text and then calls initdata. initdata reads the intent extras,
 * decides which buttons are visible and either fills the page from the logged-in user's own info
 * or sends a base-info request; it also sends a school request when a school id was passed.
 * Replies arrive in busEvent on the main thread and fill the same views and the shared userInfo
 * field, which the send click later reads. Removing a friend goes from btn_del to a confirmation
 * dialog, then to onItemClick, then to removeFriendRequest, and the result comes back to busEvent
 * under command 8.
 */
package com.dalrilio.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.business_proto.ClientConnCommon;
import com.cfwf.cb.business_proto.ClientConnIM;
import com.cfwf.cb.business_proto.ClientConnSchool;
import com.cfwf.cb.usemars.EventBusPojo;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.renlelin.control.Control;
import com.renlelin.util.BoutiquePromptDialog;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.MyCallbackSucess;
import com.renlelin.util.OverallSituation;
import com.dalrilio.InterspaceActivity;
import com.dalrilio.learning.adapter.OnItemClickListener;
import com.dalrilio.photo.util.FileUtils;
import com.syderen.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 查看他人详细信息
 */
public class ContactFriendInfoActivity extends ContactsBaseActivity implements OnItemClickListener {


    /**
     * View fields are bound in initView before initdata runs, because initdata and busEvent write
     * to them.
     */
    private ImageView iv_face_msg;
    private TextView txt_name_msg;
    private TextView txt_content_msg;
    private TextView btn_send;
    private TextView btn_del;
    private TextView txt_value_school;
    private TextView txt_value_identity;
    private TextView txt_value_area;
    private TextView txt_value_motto;//签名

    /**
     * Taken from the "userid" extra, or 0 when it is missing, and compared with the logged-in
     * user's id to choose between the own-profile branch and the personal-space address.
     */
    private int userid;
    /**
     * A value of 0 means no school request is sent.
     */
    private long schoolid;//学校id
    /**
     * isFriend starts from the intent extra, but initdata also sets it to true when the id is
     * found in the contacts list.
     */
    private boolean isFriend, isChannelMember, isFromChannelMember;

    /**
     * Holds the logged-in user's own info object when the page shows the viewer, and otherwise the
     * first entry of the base-info reply.
     */
    private ClientConnCommon.UserInfo userInfo;
    private RecyclerView recyclerview;
    TextView txt_key_space;

    /**
     * Both defaults are replaced in initdata by templates from NetQueryWebApi with "[userid]"
     * removed, so that the id can be appended on click; for example, a template ending
     * "userid=[userid]" becomes "userid=", and userid 42 then gives "userid=42".
     */
    private String mySpace = "http://test.school-portal.example/_client_embed/mobile/pzone/index.php?userid=";
    private String otherSpace = "http://test.school-portal.example/index.php/Mobiles/Userzone/personzone/userid/";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the layout, this activity and the title to the overridden initView below.
        initView(R.layout.contact_friend_info, this, "详细资料");
    }

    @Override
    protected void initView(int resource, Activity con, String v) {
        super.initView(resource, con, v);

        iv_face_msg = (ImageView) findViewById(R.id.iv_face_msg);
        txt_name_msg = (TextView) findViewById(R.id.txt_name_msg);
        txt_content_msg = (TextView) findViewById(R.id.txt_content_msg);
        TextView btn_add = (TextView) findViewById(R.id.btn_add);
        // The add button is hidden for every user; only send and delete are toggled later in
        // initdata.
        btn_add.setVisibility(View.GONE);
        btn_del = (TextView) findViewById(R.id.btn_del);
        btn_send = (TextView) findViewById(R.id.btn_send);
        CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
        txt_value_school = (TextView) findViewById(R.id.txt_value_school);
        txt_value_identity = (TextView) findViewById(R.id.txt_value_identity);
        txt_value_area = (TextView) findViewById(R.id.txt_value_area);
        txt_value_motto = (TextView) findViewById(R.id.txt_value_motto);
        txt_key_space = (TextView) findViewById(R.id.txt_key_space);

        // Placeholder text stays on screen until own data or a reply replaces it; the area keeps
        // its placeholder whenever the city id is 0.
        txt_value_school.setText("示例学校");
        txt_value_area.setText("山东省 日照市");
        txt_value_identity.setText("");
        txt_value_motto.setText("");
        iv_face_msg.setImageResource(R.drawable.cbx_default_girl);
        txt_name_msg.setText("");
        txt_content_msg.setText("");

        btn_send.setOnClickListener(this);
        btn_del.setOnClickListener(this);
        txt_key_space.setOnClickListener(this);

        // Called last, because initdata writes to the views that were just looked up.
        initdata();
    }

    @Override
    protected void initdata() {
        super.initdata();
        userid = getIntent().getIntExtra("userid", 0);
        // Own profile gets a different label on the space link; the click handler repeats this
        // same id comparison to pick the address.
        if (userid == MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid()) {
            txt_key_space.setText("我的空间");
        }

        schoolid = getIntent().getLongExtra("schoolid", 0);

        isFriend = getIntent().getBooleanExtra("isFriend", false);
        isChannelMember = getIntent().getBooleanExtra("isChannelMember", false);
        //来自群聊成员列表打开的详细资料
        boolean isFromGroupChat = getIntent().getBooleanExtra("isFromGroupChat", false);
        //来自群组成员列表打开该页面
        isFromChannelMember = getIntent().getBooleanExtra("isFromChannelMember", false);

        // Scans the whole contacts list with no break; any match forces isFriend to true even when
        // the intent said false, and a duplicate entry changes nothing.
        for (int i = 0; i < MarsControl.getSingleton().contacts.size(); i++) {
            if (userid == (int) MarsControl.getSingleton().contacts.get(i).getUserId()) {
                isFriend = true;
            }
        }
        // If a template has no "[userid]" marker, replace leaves it unchanged and the id is still
        // appended after it.
        mySpace = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "me_person_zone");
        mySpace = mySpace.replace("[userid]", "");
        otherSpace = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "personzone");
        otherSpace = otherSpace.replace("[userid]", "");
        // Friend: send and delete both show. Non-friend channel member: send shows and delete is
        // hidden. Anyone else: delete is hidden and send keeps its layout visibility.
        if (isFriend) {
            btn_send.setVisibility(View.VISIBLE);
            btn_del.setVisibility(View.VISIBLE);
        } else {
            if (isChannelMember) {//群组成员
                btn_send.setVisibility(View.VISIBLE);
            }
            btn_del.setVisibility(View.GONE);
        }
        // Runs after the visibility block above, so on the viewer's own profile both buttons end
        // up hidden whatever the flags say.
        if (userid == (int) MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid()) {
            //自己
            userInfo = MarsControl.getSingleton().LoginRenlelin.getUserinfo();
            btn_del.setVisibility(View.GONE);
            btn_send.setVisibility(View.GONE);

            txt_name_msg.setText(userInfo.getUsername());
            txt_content_msg.setText(userInfo.getUserid() + "");
            txt_value_motto.setText(userInfo.getMood() + "");

            if (userInfo.getIsTeacher()) {
                txt_value_identity.setText("老师");
            } else {
                txt_value_identity.setText("学生");
            }

            // A city id of 0 skips the lookup and leaves the placeholder area text.
            int cityId = userInfo.getCityid();

            if (cityId != 0) {
                String cityName = OverallSituation.baseActivity_2.getCityNameByCityId(String.valueOf(cityId), 2);
                txt_value_area.setText(cityName);
            }
            txt_value_school.setText(userInfo.getUnitname() + "");
            FileUtils.getInstance().getFace(userInfo.getCustomFace(), userInfo.getDefaultFace(), iv_face_msg, "face");

        } else {
            // For anyone else, userInfo stays null until the cmd 3 reply arrives in busEvent. The
            // send click reads it.
            getUserbaseInfo();
        }

        // Sent for both branches; the command 11 reply overwrites the school text taken from
        // getUnitname, whichever of the two arrives later.
        if (schoolid != 0) {
            getUserClassInfo();
        }

    }

    /**
     * 获取用户基本信息
     */
    public void getUserbaseInfo() {
        Log.e("yang", "getUserbaseInfo...");
        ClientConnIM.GetUserBaseInfoRequest.Builder request = ClientConnIM.GetUserBaseInfoRequest.newBuilder();
        // The logged-in id is the requester and only one id is queried, which is why busEvent
        // reads only getList(0).
        request.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
        request.addQueryUserids(userid);
        byte[] buf = request.build().toByteArray();
        // The return code is only logged, and nothing is retried; if no reply comes, userInfo
        // stays null and the send button does nothing.
        int ret = MarsWrapple.marsSend(1, 3, buf, buf.length, "getUserbaseInfo");
        Log.e("yang", "getUserbaseInfo end ,return: " + ret);
    }


    /**
     * 根据学校id获取学校信息
     */
    public void getUserClassInfo() {
        ClientConnSchool.GetSchoolInfoRequest.Builder request = ClientConnSchool.GetSchoolInfoRequest.newBuilder();
        request.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
        request.setSchoolid(schoolid);
        byte[] buf = request.build().toByteArray();
        // Uses the same send pattern with group 2 and command 11; the school name is set in
        // busEvent case 11.
        int ret = MarsWrapple.marsSend(2, 11, buf, buf.length, "contactFriendInfo");
        log("getSomeSchoolInfo end ,return: " + ret);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy(this);
    }

    private void goBack() {
        // When opened from a group chat, back reopens that group's chat as type 2, passing the
        // groupId extra (0 if missing) under "userid", and then finishes.
        boolean isFromGroupChat = getIntent().getBooleanExtra("isFromGroupChat", false);
        if (isFromGroupChat) {//群信息会话
            long groupId = getIntent().getLongExtra("groupId", 0);
            Log.e("yang", "groupId:" + groupId);
            Intent intent = new Intent(this, ChatSingleMars.class);
            Bundle b = new Bundle();
            b.putString("username", CommonUtil.getInstance().getGroupNameById(groupId));
            b.putString("sayface", "");
            b.putLong("userid", groupId);
            b.putInt("type", 2);
            intent.putExtras(b);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key goes through goBack instead of super.onKeyDown, so the group-chat return
        // path applies to the hardware key too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The network check comes before every case, so with no network even the header back
        // button only shows the toast.
        if (!Control.getSingleton().isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络较弱，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.main_header_back:
                goBack();
                break;
            case R.id.btn_del:
                // The dialog gets this activity as its listener; confirming it calls onItemClick
                // with type 2.
                BoutiquePromptDialog removeFriendDialog = new BoutiquePromptDialog(this,
                        R.style.dialog, 7, "", "", this);
                removeFriendDialog.setCanceledOnTouchOutside(true);
                removeFriendDialog.show();
                break;
            case R.id.btn_addFriend:
                Intent i = new Intent(this, ContactVerificationFriendActivity.class);
                i.putExtra("userid", userInfo.getUserid());
                startActivity(i);
                break;
            case R.id.btn_send://发送消息
                // Nothing to send to until the cmd 3 reply has filled in userInfo.
                if (userInfo == null) break;
                // Opens a single chat (type 1); goBack uses type 2 for a group chat.
                Intent intent = new Intent(this, ChatSingleMars.class);
                intent.putExtra("username", userInfo.getUsername());
                intent.putExtra("userid", userInfo.getUserid());
                intent.putExtra("type", 1);
                // Uses the custom face when it is non-empty, and otherwise the default face value
                // turned into a string.
                intent.putExtra("sayface", "" + (TextUtils.isEmpty(userInfo.getCustomFace()) ? (userInfo.getDefaultFace() + "") : userInfo.getCustomFace() + ""));
                startActivity(intent);
                break;
            case R.id.txt_key_space:

                Intent spaceIntent = new Intent(this, InterspaceActivity.class);
                spaceIntent.putExtra("sign", 21);

                // Your own id opens the "me_person_zone" address; anyone else opens "personzone".
                // The id comes from the intent, so the link works before or without the cmd 3 reply.
                if (userid == MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid()) {
                    spaceIntent.putExtra("spaceUrl", mySpace + userid);
                } else {
                    Log.e("yang", "spaceUrl:" + otherSpace + userid);
                    spaceIntent.putExtra("spaceUrl", otherSpace + userid);
                }

                startActivity(spaceIntent);
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position, int type) {
        //确认移除好友
        if (type == 2) {
            removeFriendRequest();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busEvent(EventBusPojo e) {
        // Every post of EventBusPojo reaches this method, so anything aimed at another class is
        // dropped here.
        if (!e.cls.equals(ContactFriendInfoActivity.class)) {
            return;
        }

        switch (e.cmd) {
            // A -1 event closes the page.
            case -1://网络断开
                finish();
                break;
            case 3://获取用户基本信息
                ClientConnIM.GetUserBaseInfoResponse getUserBaseInfoResponse = (ClientConnIM.GetUserBaseInfoResponse) e.obj;
                // Takes the first entry, matching the single id queried in getUserbaseInfo.
                userInfo = getUserBaseInfoResponse.getList(0);
                txt_name_msg.setText(userInfo.getUsername());
                txt_content_msg.setText(userInfo.getUserid() + "");
                txt_value_motto.setText(userInfo.getMood() + "");

                int cityId = userInfo.getCityid();
                log("cityId:" + cityId);
                if (cityId != 0) {
                    String cityName = OverallSituation.baseActivity_2.getCityNameByCityId(String.valueOf(cityId), 2);
                    txt_value_area.setText(cityName);
                }
                txt_value_school.setText(userInfo.getUnitname() + "");
                Log.e("dahui", "userInfo.getIsTeacher()..." + userInfo.getIsTeacher());
                // Fills the same fields as the own-profile branch in initdata.
                txt_value_identity.setText(userInfo.getIsTeacher() ? "老师" : "学生");
                FileUtils.getInstance().getFace(userInfo.getCustomFace(), userInfo.getDefaultFace(), iv_face_msg, "face");
                Log.e("yang", "you tell me why"+"  getCustomFace：" + getUserBaseInfoResponse.getList(0).getCustomFace() + " getDefaultFace:" + getUserBaseInfoResponse.getList(0).getDefaultFace());
                break;
            case 8://移除好友
                int resultValue = ((ClientConnIM.RemoveFriendResponse) e.obj).getResultValue();
                switch (resultValue) {
                    // Result 1 removes the conversation from the recent-chats screen if that
                    // screen exists, shows the success prompt and tells ContactsActivity to
                    // refresh.
                    case 1://移除成功
                        //移除会话
                        if (OverallSituation.recentlyActivity1 != null) {
                            OverallSituation.recentlyActivity1.removeFriendEvent(userid);
                        }
                        CommonUtil.getInstance().promptInfoTop(btn_del, ContactFriendInfoActivity.this, "好友已移除", true, new MyCallbackSucess(ContactFriendInfoActivity.this));
                        // The event is addressed to ContactsActivity, so this activity's own class
                        // filter ignores it.
                        EventBus.getDefault().post(new EventBusPojo(ContactsActivity.class, 8, null, "kCmdRemoveFriend"));
                        break;
                    // Results 0, 2 and 3 only show an error prompt; any other result value does
                    // nothing.
                    case 0://移除失败
                        CommonUtil.getInstance().promptInfoTop(btn_del, ContactFriendInfoActivity.this, "服务调用失败—>移除好友失败", false, null);
                        break;
                    case 3://传入数据格式错误或不合法
                        CommonUtil.getInstance().promptInfoTop(btn_del, ContactFriendInfoActivity.this, "传入数据格式错误或不合法—>移除好友失败", false, null);
                        break;
                    case 2://业务服务出错
                        CommonUtil.getInstance().promptInfoTop(btn_del, ContactFriendInfoActivity.this, "业务服务出错—>移除好友失败", false, null);
                        break;
                }
                break;
            case 11://获取学校信息
                ClientConnSchool.GetSchoolInfoResponse getSchoolInfoResponse = (ClientConnSchool.GetSchoolInfoResponse) e.obj;
                // Guards against a null reply object before reading the school name.
                if (getSchoolInfoResponse != null) {
                    String schoolname = getSchoolInfoResponse.getSchoolInfo().getSchoolName();
                    txt_value_school.setText(schoolname);
                }
                break;
        }

    }

    /**
     * 移除好友
     */
    public void removeFriendRequest() {
        Log.e("yang", "removeFriend...");
        ClientConnIM.RemoveFriendRequest.Builder builder = ClientConnIM.RemoveFriendRequest.newBuilder();
        builder.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
        // The friend id comes from the intent extra, not from userInfo, so removal works even
        // before the base-info reply arrives.
        builder.setFriendid(userid);
        byte[] byteArray = builder.build().toByteArray();
        // The return code is only logged; the outcome is handled in busEvent case 8.
        int ret = MarsWrapple.marsSend(1, 8, byteArray, byteArray.length, "removeFriend");
        Log.e("yang", "removeFriend end ,return: " + ret);
    }


}
