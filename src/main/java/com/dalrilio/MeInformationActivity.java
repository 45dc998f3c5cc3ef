/*
 * Shows the signed-in user's profile page: display name, face image, a random phrase and a grid of
 * entries that each open another screen. initView binds the views, attaches one shared click
 * listener and fills the page with upface(1), self_improvement and the stored balance. Later
 * callers push changes in through upface, updateFace, updateInfo and moneyChange. Each of these
 * posts its UI work to TopActivity.topActivity, and faceBitmap then posts once more to this
 * activity's UI thread. The view fields stay null until initView runs, which is why the posted
 * tasks check them before use.
 */
package com.dalrilio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.dalrilio.boutique.MyBuyListActivity;
import com.dalrilio.boutique.MyOrderActivity;
import com.dalrilio.boutique.MyWalletActivity;
import com.dalrilio.official.OfficialActivity;
import com.dalrilio.photo.util.FileUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.syderen.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class MeInformationActivity extends BaseActivity {
    private GoogleApiClient client;
    private MyListener listener;
    private LinearLayout information_setting;
    private LinearLayout information_sevice;
    private LinearLayout information_yinsi;
    private LinearLayout information_report;
    private LinearLayout information_protocol;
    private LinearLayout information_recharge;
    private LinearLayout information_grade;
    private LinearLayout information_purchase;
    private LinearLayout information_appraise;
    private LinearLayout information_work;
    private LinearLayout information_mespace;
    private LinearLayout information_order;
    private RelativeLayout setting_school;
    /**
     * Public so other code can reach it; it stays null until initView binds it.
     */
    public TextView setting_self_improvement;
    private ImageView setting_school_image;
    public TextView setting_school_name;
    private LinearLayout information_school;
    /**
     * Stays -1 until initView copies the global balance from OverallSituation.CAIBAOXUBI.
     */
    public int balance = -1;
    /**
     * Set by moneyChange from the integer "caibi" field, widened to float.
     */
    public float caibi;
    private Intent intent;
    /**
     * Holds 39 entries; self_improvement shows one of them at random each time initView runs.
     */
    private String[] improvement = {"一个今天胜过两个明天。", "目不见者，心可感之。", "生活无需别人定义。", "千里之行，始于足下。", "人之所以能，是相信能。",
            "随心而行。", "心有多大，舞台就有多大。", "尽享每日。", "再长的路，一步步也能走完。", "再短的路，不迈开双脚也无法到达。", "不要等待机会，而要创造机会。", "海到无边天作岸。",
            "山登绝顶我为峰。", "请做自己的伯乐。", "时间是没有声音的锉刀。", "只做第一个我，不做第二个谁。", "业精于勤，荒于嬉。", "对的，坚持；错的，放弃。 ", "站得更高才能看得更远。",
            "岂能尽如人意，但求无愧于心。", "事不三思总有败。", "人能百忍自无忧。", "贤从智中取，智从学中求。", "知识永远战胜愚昧。", "天行健，君子以自强不息。", "光阴易逝，岂容我待。",
            "百句空言，不如一个行动。", "只有想不到，没有做不到。", "坚持不懈，持之以恒。", "忘记今天的人将被明天忘记。", "宝剑锋从磨砺出，梅花香自苦寒来。", "路漫漫其修远兮，吾将上下而求索。",
            "有志者，事竟成。", "黎明即起，孜孜为善。", "赢了自己才能成功。", "鸟贵有翼，人贵有志。", "你有什么理由停下脚步。", "竞争是比谁更努力。", "不要在超越中迷失自己。",};
    private String name_identity = "";
    private String name_hello = "";
    public boolean hadInitLayout;
    public String phone;
    String face;

    /**
     * Takes the already inflated page view and looks each widget up inside it; the inflater
     * argument is not read. The listener must exist before the setOnClickListener calls below.
     * Those calls need every looked-up id to be present in the layout, otherwise they throw
     * NullPointerException.
     */
    public void initView(View view, LayoutInflater inflater) {
        listener = new MyListener();
        information_setting = (LinearLayout) view.findViewById(R.id.information_setting);
        information_sevice = (LinearLayout) view.findViewById(R.id.information_sevice);
        information_yinsi = (LinearLayout) view.findViewById(R.id.information_yinsi);
        information_protocol = (LinearLayout) view.findViewById(R.id.information_protocol);
        setting_school = (RelativeLayout) view.findViewById(R.id.setting_school);
        information_recharge = (LinearLayout) view.findViewById(R.id.information_recharge);
        information_grade = (LinearLayout) view.findViewById(R.id.information_grade);
        setting_school_name = (TextView) view.findViewById(R.id.setting_school_name);
        setting_self_improvement = (TextView) view.findViewById(R.id.setting_self_improvement);
        setting_school_image = (ImageView) view.findViewById(R.id.setting_school_image);
        information_mespace = (LinearLayout) view.findViewById(R.id.information_mespace);
        information_work = (LinearLayout) view.findViewById(R.id.information_work);
        information_purchase = (LinearLayout) view.findViewById(R.id.information_purchase);
        information_order = (LinearLayout) view.findViewById(R.id.information_order);


        information_mespace.setOnClickListener(listener);
        setting_school.setOnClickListener(listener);
        information_setting.setOnClickListener(listener);
        information_sevice.setOnClickListener(listener);
        information_protocol.setOnClickListener(listener);
        information_yinsi.setOnClickListener(listener);
        information_recharge.setOnClickListener(listener);
        information_grade.setOnClickListener(listener);
        information_purchase.setOnClickListener(listener);
        information_order.setOnClickListener(listener);
        information_work.setOnClickListener(listener);
        information_school = (LinearLayout) view.findViewById(R.id.information_school);
        information_school.setOnClickListener(listener);


        // Sign 1 fills both the name and the face. It needs TopActivity.topActivity and a
        // logged-in LoginRenlelin when the posted task runs.
        upface(1);
        self_improvement();
        // Copies the shared balance into this screen's field before the refresh hook runs.
        balance = OverallSituation.CAIBAOXUBI;
        updateBalance();

    }

    private void self_improvement() {
        int size = improvement.length;
        // Math.random() is in [0, 1), so the index is 0 to size-1. With 39 entries, 0.5 gives
        // 19.5, cast to 19, and 0.999 gives 38.96, cast to 38.
        setting_self_improvement.setText(improvement[(int) (Math.random() * size)]);
    }

    public void updateBalance() {
    }

    /**
     * Refreshes the header from the logged-in user's info on TopActivity's UI thread. The try only
     * covers posting the task; errors thrown later inside run are not caught here.
     */
    public void upface(final int sign) {
        try {
            TopActivity.topActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Sign 0 reloads only the face, sign 1 also sets the name, and any other value
                    // does nothing.
                    switch (sign) {
                        case 0:
                            face = MarsControl.getSingleton().LoginRenlelin.getUserinfo().getCustomFace();
                            if (setting_school_image != null) {
                                faceBitmap(face);
                            }
                            break;
                        case 1:
                            face = MarsControl.getSingleton().LoginRenlelin.getUserinfo().getCustomFace();
                            Log.e("yang", "my fuck face " + face);
                            // The name is set only when the trimmed username is non-empty, so a
                            // blank username leaves the previous text in place.
                            if (!"".equals(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUsername().trim()) && setting_school_name != null) {
                                setting_school_name.setText(displayName(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUsername().trim()));
                            }
                            if (setting_school_image != null) {
                                faceBitmap(face);
                            }
                            break;
                    }
                }
            });
        } catch (Exception e) {
            Log.e("yang", "upface Exception " + e.getLocalizedMessage());
        }

    }

    /**
     * Replaces the face image after the user picks a new one. The in-memory photo wins over the
     * file path.
     */
    public void updateFace(final String save_to_file) {
        TopActivity.topActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // OverallSituation.PHOTO_IV is a shared bitmap; when it is set, save_to_file is
                // ignored.
                if (OverallSituation.PHOTO_IV != null) {
                    if (setting_school_image != null) {
                        setting_school_image.setImageBitmap(CommonUtil.getInstance().toOvalBitmap(OverallSituation.PHOTO_IV));
                    }
                } else {
                    // decodeFile returns null for a missing or unreadable file, and in that case
                    // the current image is kept.
                    Bitmap bm = BitmapFactory.decodeFile(save_to_file);
                    if (bm != null) {
                        if (setting_school_image != null) {
                            setting_school_image.setImageBitmap(CommonUtil.getInstance().toOvalBitmap(bm));
                        }
                    }


                }

            }
        });
    }


    /**
     * Chooses how to load a face id. customFace must not be null, because contains is called on it
     * first. Examples: "" has no dot and length 0, so it takes the first branch and falls to the
     * user's default face; "ab.png" contains a dot and loads directly; "abcd" has no dot and
     * length 4, so it goes through faceType.
     */
    public void faceBitmap(final String customFace) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Values with a dot, or with three characters or fewer, are used as the name as
                // given.
                if (customFace.contains(".") || customFace.length() <= 3) {
                    if (!TextUtils.isEmpty(customFace)) {
                        // A missing local file only triggers a request for it; getFace is still
                        // called right away with the same name.
                        if (!new File(OverallSituation.PATH + customFace).exists()) {
                            MarsControl.getSingleton().getResFileInfoRequest(customFace);
                        }
                        CommonUtil.getInstance().getFace(customFace, setting_school_image,1);
                    } else {
                        CommonUtil.getInstance().getfaceForSystem("" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getDefaultFace(), setting_school_image,1);
                    }
                } else {
                    // Longer values with no dot get a type suffix from FileUtils. If no suffix is
                    // found, the file is requested and the image is left untouched.
                    String customFaceType = FileUtils.getInstance().faceType(customFace);


                    if (!TextUtils.isEmpty(customFaceType)) {

                        CommonUtil.getInstance().getFace(customFace + customFaceType, setting_school_image,1);
                    } else {
                        MarsControl.getSingleton().getResFileInfoRequest(customFace);
                    }
                }
            }

        });

    }

    /**
     * Applies a JSON update carrying "name" and "face". Both keys are read before posting, so a
     * missing key throws JSONException, which is logged, and nothing changes.
     */
    public void updateInfo(String response) {
        try {
            JSONObject js = null;
            Log.e("yang", "update my info " + response);
            js = new JSONObject(response);
            final String name = js.getString("name");
            final String face = js.getString("face");
            TopActivity.topActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (setting_school_name != null) {
                        setting_school_name.setText(displayName(name));
                        // The face is loaded only when the name view exists, so both update
                        // together or not at all.
                        faceBitmap(face);
                    }
                }
            });
        } catch (JSONException e) {
            Log.e("yang", "updateInfo error " + e.getLocalizedMessage());
        }
    }

    /**
     * Stores new balances from a JSON reply and then runs the balance refresh on the UI thread.
     * The sign argument is not read.
     */
    public void moneyChange(String response, final int sign) {
        try {
            JSONObject js = null;
            Log.e("yang", "moneyChange " + response);
            js = new JSONObject(response);
            // "xuebi" is written to the shared global before "caibi" is read. If "caibi" is
            // missing, the global keeps its new value, caibi keeps its old one and the refresh is
            // skipped.
            OverallSituation.CAIBAOXUBI = js.getInt("xuebi");
            caibi = js.getInt("caibi");
            TopActivity.topActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateBalance();
                }
            });
        } catch (JSONException e) {
            Log.e("yang", "updateInfo error " + e.getLocalizedMessage());
        }
    }

    /**
     * Both branches keep the full name, so the result always equals userName whatever its length.
     */
    private String displayName(String userName) {
        String name = "";
        if (userName.length() >= 4) {
            name = userName;
        } else {
            name = userName;
        }
        return name;
    }

    /**
     * One instance serves every entry. It dispatches on the clicked view's id and starts the
     * matching activity from TopActivity.topActivity.
     */
    class MyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_school: {
                    // This branch assigns the intent field; most other branches declare a local
                    // intent that hides the field.
                    intent = new Intent(TopActivity.topActivity, SettingInformationNewActivity.class);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
                case R.id.information_school: {
                    Intent intent = new Intent(TopActivity.topActivity, SettingSchoolNewActivity.class);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
                case R.id.information_order: {
                    Intent intent = new Intent(TopActivity.topActivity, MyOrderActivity.class);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
                case R.id.information_setting: {
                    intent = new Intent(TopActivity.topActivity, SettingActivity.class);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
                case R.id.information_sevice: {
                    Intent intent = new Intent(TopActivity.topActivity, CustomerServiceActivity.class);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
                case R.id.information_yinsi: {
                    // The InterspaceActivity branches differ only in the integer "sign" extra they
                    // pass: 30, 31, 26 or 25.
                    Intent intent = new Intent(TopActivity.topActivity, InterspaceActivity.class);
                    intent.putExtra("sign", 30);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
                case R.id.information_protocol: {
                    Intent intent = new Intent(TopActivity.topActivity, InterspaceActivity.class);
                    intent.putExtra("sign", 31);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
                case R.id.information_report: {
                    Intent intent = new Intent(TopActivity.topActivity, InterspaceActivity.class);
                    intent.putExtra("sign", 26);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
                case R.id.information_appraise: {
                    Intent intent = new Intent(TopActivity.topActivity, InterspaceActivity.class);
                    intent.putExtra("sign", 25);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
                case R.id.information_recharge: {
                    Intent intent = new Intent(TopActivity.topActivity, MyWalletActivity.class);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
                case R.id.information_grade: {
                    intent = new Intent(TopActivity.topActivity, IntegralGradeActivity.class);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
                case R.id.information_purchase: {
                    Intent intent = new Intent(TopActivity.topActivity, MyBuyListActivity.class);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
                case R.id.information_work: {
                    Intent intent = new Intent(TopActivity.topActivity, OfficialActivity.class);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
                case R.id.information_mespace: {
                    Intent intent = new Intent(TopActivity.topActivity, MySpaceH5Activity.class);
                    TopActivity.topActivity.startActivity(intent);
                }
                break;
            }
        }

    }
}
