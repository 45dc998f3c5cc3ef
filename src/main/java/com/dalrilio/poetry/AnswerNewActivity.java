/*
 * Runs one timed quiz level. On creation it requests the level's questions from the server, parses
 * the JSON reply into question objects and shows them one at a time. It records the chosen option
 * for each question, and on the last one it posts "id:answer;" pairs and opens a success or
 * failure screen based on the reply. A single main-thread Handler receives both network replies:
 * codes 1/2 lead through parseData, getData and setQuestion, and codes 4/5 through parseAnswer and
 * getResult. The countdown starts only once the questions arrive and ends the level at zero;
 * getResult, setFinish and onDestroy cancel it. questioni (1-based label) and size (0-based index)
 * always advance together.
 */
package com.dalrilio.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.renlelin.Game;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.DeviceUtil;
import com.renlelin.util.DialogSure;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.dalrilio.learning.bean.LevelListPojo;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 答题
 */

public class AnswerNewActivity extends BaseActivity {

    /**
     * These views are looked up in initView and set to null in onDestroy, which is how late
     * network replies are detected and ignored.
     */
    private TextView answer_title, answer_num, answer_num_size,answer_content, count_down;
    private RadioGroup msg_category;
    private RadioButton answer_A, answer_B, answer_C, answer_D;
    private Button answer_next;
    private ImageView main_header_back;
    /**
     * questioni_count is the length of the returned question array; it sets the submit point and
     * the size of user_answers.
     */
    private int questioni_count, my_left_score;

    private int  period = 0;
    /**
     * Sent as the [scene] placeholder when starting and as a POST parameter when submitting;
     * getData also turns it into the level title.
     */
    private int  scene  = 0;                                   //闯关关卡ID

    /**
     * The handler is created on the main thread, so parsing and view updates run there. Codes 1
     * and 2 come from the start request and codes 4 and 5 from the submit request. Each pair is
     * handled the same way. A reply that arrives after onDestroy has dropped the views is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String data;
            if (answer_next == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    data = (String) msg.obj;
                    parseData(data);
                    break;
                case 2:
                    data = (String) msg.obj;
                    parseData(data);
                    break;
                case 3:
                    DeviceUtil.logMsg("网络请求错误:");
                    // A submit that did not reach the server can be sent again.
                    answer_next.setEnabled(true);
                    break;
                case 4:
                    answer_next.setEnabled(true);
                    data = (String) msg.obj;
                    parseAnswer(data);
                    break;
                case 5:
                    answer_next.setEnabled(true);
                    data = (String) msg.obj;
                    parseAnswer(data);
                    break;
            }
        }
    };

    /**
     * Indexed by size; questions[i] and user_answers[i] describe the same question, and the submit
     * string pairs them in that order.
     */
    Game.GConnEventData_QuestionsInfo[] questions;
    int[] user_answers;                                       //用户答案
    /**
     * 0 means nothing is chosen yet; 1 to 4 map to options A to D. It is reset to 0 each time the
     * quiz moves to the next question.
     */
    private int answer = 0;                                   //选择答案
    MyListener listener = null;
    /**
     * Static reference to the live instance; onDestroy clears it only while it still points to
     * this instance.
     */
    public static AnswerNewActivity answerActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a login, programClear runs and no views, request or timer are set up.
        // super.onCreate still runs in both branches.
        if (MarsControl.getSingleton().LoginRenlelin == null){
            Control.getSingleton().programClear(this);
        }else{
            OverallSituation.contextList.add(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.answer);
            CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.game_bule_error));
            // Both values default to 0 when the starting intent does not carry them.
            period = getIntent().getIntExtra("period",0);
            scene = getIntent().getIntExtra("scene",0);
            // The request goes out before initView, but the reply is delivered through the
            // main-thread handler, so it cannot be handled until onCreate has returned and the
            // views exist.
            GConnBeginGameScene();
            answerActivity = this;
            initView();

        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 开始游戏
     */
    private void GConnBeginGameScene() {
        // The API returns a URL template with bracketed placeholders, which the chained replace
        // calls fill in; for example, scene 3 turns "[scene]" into "3".
        String tmpurl = ClientConnImp.getSingleton().NetQueryWebApi("sccg_activity", "begin_game_scene");
        DeviceUtil.logMsg("开始游戏:" + tmpurl);
        tmpurl = tmpurl.replace("[userid]", MarsControl.getSingleton().account)
                .replace("[sessionkey]", MarsControl.getSingleton().sessionKey)
                .replace("[gameid]", OverallSituation.GAMEID)
                .replace("[scene]", String.valueOf(scene));
        // 1 and 2 are the message codes the handler receives for this request, and it parses both
        // the same way.
        OkhttpRequest.getInstance().boutiqueRequest(tmpurl, handler, 1, 2);

    }

    private void parseData(String data) {

        try {
            JSONObject dataObj = new JSONObject(data);
            // On a false result the server's errmsg is toasted. Any parse exception is only
            // logged, so the timer never starts and no question is shown.
            boolean result = dataObj.getBoolean("result");
            if (result) {
                Game game = new Game();
                Game.GConnEventData_BeginGameScene be = game.new GConnEventData_BeginGameScene();
                JSONObject gameData = new JSONObject(dataObj.getString("data"));
                // Numeric fields arrive as strings and are parsed; a non-numeric value throws and
                // lands in the catch below.
                be.period = Integer.parseInt(gameData.getString("period"));
                be.scene = Integer.parseInt(gameData.getString("scene"));
                be.my_left_score = Integer.parseInt(gameData.getString("left_score"));
                be.countdown_second = Integer.parseInt(gameData.getString("countdown"));
                // "ques" holds the question array as a JSON string, so it is parsed a second time.
                JSONArray array = new JSONArray(gameData.getString("ques"));
                // The question count comes from the length of the returned array, and it later
                // sizes user_answers.
                be.questioni_count = array.length();
                for (int i = 0; i < array.length(); i++) {
                    Game.GConnEventData_QuestionsInfo question = game.new GConnEventData_QuestionsInfo();
                    question.id = Integer.parseInt(array.getJSONObject(i).getString("id"));
                    question.question_type = Integer.parseInt(array.getJSONObject(i).getString("type"));
                    question.option_num = Integer.parseInt(array.getJSONObject(i).getString("option_num"));
                    question.standard_answer = Integer.parseInt(array.getJSONObject(i).getString("answer"));
                    question.title = array.getJSONObject(i).getString("title");
                    question.option1 = array.getJSONObject(i).getString("option1");
                    question.option2 = array.getJSONObject(i).getString("option2");
                    question.option3 = array.getJSONObject(i).getString("option3");
                    question.option4 = array.getJSONObject(i).getString("option4");
                    question.analysis = array.getJSONObject(i).getString("analysis");
                    // Each question keeps the position it had in the reply, which is the order the
                    // user answers it and the order of the submitted pairs.
                    be.questions[i] = question;
                }
                getData(be);
            } else {
                Toast.makeText(AnswerNewActivity.this, dataObj.getString("errmsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            DeviceUtil.logMsg("parseData error " + e.getLocalizedMessage());
        }

    }


    private void initView() {
        main_header_back =  findViewById(R.id.main_header_back);
        answer_title = findViewById(R.id.answer_title);
        answer_content = findViewById(R.id.answer_content);
        answer_num = findViewById(R.id.answer_num);
        answer_num_size = findViewById(R.id.answer_num_size);
        msg_category = findViewById(R.id.msg_category);
        answer_A = findViewById(R.id.answer_A);
        answer_B = findViewById(R.id.answer_B);
        answer_C = findViewById(R.id.answer_C);
        answer_D = findViewById(R.id.answer_D);
        answer_next = findViewById(R.id.answer_next);
        listener = new MyListener();

        main_header_back.setOnClickListener(listener);
        answer_next.setOnClickListener(listener);


        // Maps the checked radio id to 1 to 4. clearCheck reports -1, which matches no case, so
        // answer is left for the click handler to reset.
        msg_category.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.answer_A:
                        answer = 1;
                        break;
                    case R.id.answer_B:
                        answer = 2;
                        break;
                    case R.id.answer_C:
                        answer = 3;
                        break;
                    case R.id.answer_D:
                        answer = 4;
                        break;
                }
            }
        });


    }

    public void getData(Game.GConnEventData_BeginGameScene gConnEventData_beginGameScene) {
        // The title keeps only the text before the first "零" in the converted scene number, or all
        // of it when there is none, and then shows it as "第…关".
        String title = CommonUtil.getInstance().toChinese("" + scene);
        int idx = title.indexOf("零");
        String chinese = "";
        if (idx != -1) {
            chinese = title.substring(0, idx);
        } else {
            chinese = title;
        }
        answer_title.setText("第" + chinese + "关");

        questioni_count = gConnEventData_beginGameScene.questioni_count;
        my_left_score = gConnEventData_beginGameScene.my_left_score;
        user_answers = new int[gConnEventData_beginGameScene.questioni_count];
        // The server countdown is in seconds, and integer division keeps whole minutes only, so
        // 150 seconds becomes 2 minutes and the display starts at "2:00".
        recLen = gConnEventData_beginGameScene.countdown_second / 60;
        // The first tick runs one second later, after questions has been assigned on the next
        // line.
        time();
        questions = gConnEventData_beginGameScene.questions;

        setQuestion();

    }

    private void setQuestion() {
        // The label uses questioni and the content uses size, which always equals questioni - 1,
        // starting from 1 and 0.
        answer_num.setText("" + questioni + "：");
        answer_num_size.setText("" + questioni + "/" + questioni_count);
        // On the last question the button becomes submit; with a single question this happens on
        // the first display.
        if (questioni == questioni_count) {
            answer_next.setText("提交");
        }
        answer_content.setText(questions[size].title);
        // Type 1 is multiple choice with 2 to 4 options, hiding C and D as needed. Type 2 is
        // true/false on A and B, so its answers are 1 (correct) or 2 (wrong).
        switch (questions[size].question_type) {
            case 1:
                switch (questions[size].option_num) {
                    case 2:
                        answer_A.setText("A：" + questions[size].option1);
                        answer_B.setText("B：" + questions[size].option2);
                        answer_C.setVisibility(View.GONE);
                        answer_D.setVisibility(View.GONE);
                        break;
                    case 3:
                        answer_A.setText("A：" + questions[size].option1);
                        answer_B.setText("B：" + questions[size].option2);
                        answer_C.setText("C：" + questions[size].option3);
                        answer_C.setVisibility(View.VISIBLE);
                        answer_D.setVisibility(View.GONE);
                        break;
                    case 4:
                        answer_A.setText("A：" + questions[size].option1);
                        answer_B.setText("B：" + questions[size].option2);
                        answer_C.setText("C：" + questions[size].option3);
                        answer_D.setText("D：" + questions[size].option4);
                        answer_C.setVisibility(View.VISIBLE);
                        answer_D.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case 2:
                answer_A.setText("A：正确");
                answer_B.setText("B：错误");
                answer_C.setVisibility(View.GONE);
                answer_D.setVisibility(View.GONE);
                break;
        }
    }

    private int questioni = 1;
    private int size = 0;


    /**
     * 获取答题结果
     */
    public void getResult(Game.GConnEventData_SubmitGameScene g) {
        // The countdown is stopped first so a later tick cannot also open the timeout failure
        // screen.
        timer.cancel();
        // The two values come from the "passed_scene" and "grade_ranking" keys of the submit
        // reply, in that order.
        HomePageNewActivity.homePageActivity.updateInfo(g.my_newinfo.passed_scene_middle,g.my_newinfo.passed_scene_primary);
        Log.e("dahui","333333333333333333");
        // Only be_success 1 counts as passing and opens the result screen with the gained score
        // and experience. Any other value opens the failure screen with type 1; a timeout uses
        // type 0.
        if (g.be_success == 1) {
            // Subscribers get event type one after a pass or type two after a fail, each carrying
            // 0.
            EventBus.getDefault().post(new LevelListPojo(LevelListPojo.type.one,Integer.valueOf(0)));
            Intent intent = new Intent(this, AnswerResultNewActivity.class);
            intent.putExtra("title",answer_title.getText().toString());
            intent.putExtra("gain_score",g.gain_score);
            intent.putExtra("gain_experience",g.gain_experience);
            startActivity(intent);
            finish();
        } else {
            EventBus.getDefault().post(new LevelListPojo(LevelListPojo.type.two,Integer.valueOf(0)));
            Intent intent = new Intent(this, AnswerResultFailNewActivity.class);
            intent.putExtra("type",1);
            intent.putExtra("title",answer_title.getText().toString());
            startActivity(intent);
            finish();
        }
    }

    /**
     * 提交答卷
     */
    private void GConnSubmitGameScene(String my_answers) {
        // This blocks repeat submits while the request is pending. Handler codes 3, 4 and 5 turn
        // the button back on.
        answer_next.setEnabled(false);
        // Unlike the start request, scene is not substituted into the URL here; it goes in the
        // POST body.
        String tmpurl = ClientConnImp.getSingleton().NetQueryWebApi("sccg_activity", "submit_game_scene");
        DeviceUtil.logMsg(scene + "开始游戏:" + tmpurl);
        tmpurl = tmpurl.replace("[userid]", MarsControl.getSingleton().account)
                .replace("[sessionkey]", MarsControl.getSingleton().sessionKey)
                .replace("[gameid]", OverallSituation.GAMEID);
        Map<String, String> params = new HashMap<>();
        params.put("scene", String.valueOf(scene));
        params.put("my_answers", my_answers);
        // 4 and 5 are the reply codes; both re-enable the button and parse the result.
        OkhttpRequest.getInstance().postInit(tmpurl, handler, params, 4,5);

    }

    private void parseAnswer(String data) {
        Log.e("dahui",data);
        try {
            JSONObject dataObj = new JSONObject(data);
            boolean result = dataObj.getBoolean("result");
            if (result) {
                Game game = new Game();
                Game.GConnEventData_SubmitGameScene se = game.new GConnEventData_SubmitGameScene();
                se.my_newinfo = game.new GConnEventData_UserGameInfo();
                JSONObject gameData = new JSONObject(dataObj.getString("data"));
                se.period = Integer.parseInt(gameData.getString("period"));
                se.scene = Integer.parseInt(gameData.getString("scene"));
                // Every numeric field is sent as a string and parsed, and a failure is logged by
                // the catch below.
                se.be_success = Integer.parseInt(gameData.getString("be_success"));
                se.cost_score = Integer.parseInt(gameData.getString("cost_score"));
                se.gain_score = Integer.parseInt(gameData.getString("gain_score"));
                se.gain_experience = Integer.parseInt(gameData.getString("gain_experience"));
                JSONObject newInfo = new JSONObject(gameData.getString("my_newinfo"));
                se.my_newinfo.userid = Long.parseLong(newInfo.getString("userid"));
                se.my_newinfo.schoolid = Long.parseLong(newInfo.getString("schoolid"));
                se.my_newinfo.username = newInfo.getString("username");
                se.my_newinfo.userface = newInfo.getString("face");
                se.my_newinfo.period = Integer.parseInt(newInfo.getString("period"));
                // The key names and field names don't match: passed_scene_primary reads
                // "grade_ranking" and passed_scene_middle reads "passed_scene".
                se.my_newinfo.passed_scene_primary = Integer.parseInt(newInfo.getString("grade_ranking"));
                se.my_newinfo.passed_scene_middle = Integer.parseInt(newInfo.getString("passed_scene"));
                se.my_newinfo.schoolname = newInfo.getString("schoolname");
                getResult(se);
            } else {
                Toast.makeText(AnswerNewActivity.this, dataObj.getString("errmsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            DeviceUtil.logMsg("parseData error " + e.getLocalizedMessage());
        }

    }

    /**
     * recLen counts minutes and second counts seconds within the minute. Starting from 2:00
     * (second 0), the first tick borrows a minute and shows "1:59".
     */
    private int recLen = 0;
    private int second = 0;
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, so the view updates and navigation are
            // posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (second == 0) {
                        recLen--;
                        second = 60;
                    }
                    second--;
                    // Pads single-digit seconds, so 5 shows as "1:05" rather than "1:5".
                    if (second > 9) {
                        count_down.setText(recLen + ":" + second);
                    } else {
                        count_down.setText(recLen + ":0" + second);
                    }

                    // At 0:00 the level ends as a timeout and the failure screen gets type 0. The
                    // title is null-guarded because onDestroy may already have cleared the view.
                    if (recLen == 0 && second == 0) {
                        timer.cancel();
                        Intent intent = new Intent(AnswerNewActivity.this, AnswerResultFailNewActivity.class);
                        intent.putExtra("type",0);
                        intent.putExtra("title",answer_title == null ? "" : answer_title.getText().toString());
                        startActivity(intent);
                        AnswerNewActivity.this.finish();

                    }
                }
            });
        }
    };

    private void time() {
        count_down = AnswerNewActivity.this.findViewById(R.id.count_down);
        count_down.setText(recLen + ":00");
        // The task repeats every second until timer.cancel is called.
        timer.schedule(task, 1000, 1000);//1秒后开始，每秒重复

    }

    /**
     * Cancels the countdown before finishing so no tick can run or navigate afterwards.
     */
    public void setFinish() {
        timer.cancel();
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back opens the same quit-confirmation dialog as the header back button.
                // Returning true stops the activity from closing on its own.
                OverallSituation.dialogSure = new DialogSure(this,R.style.dialog,"是否要退出闯关？",101);
                OverallSituation.dialogSure.setCanceledOnTouchOutside(false);
                OverallSituation.dialogSure.show();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.main_header_back:
                    OverallSituation.dialogSure = new DialogSure(AnswerNewActivity.this,R.style.dialog,"是否要退出闯关？",101);
                    OverallSituation.dialogSure.setCanceledOnTouchOutside(false);
                    OverallSituation.dialogSure.show();
                    break;
                case R.id.answer_next:
                    Log.e("dahui","answer1111***" + answer);
                    // Moving on or submitting needs a chosen option; otherwise a prompt is toasted
                    // and nothing changes.
                    if (answer == 0) {
                        Toast.makeText(AnswerNewActivity.this, "请先选择答案", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stores the current choice at the current question's index before deciding
                    // whether this was the last question.
                    user_answers[size] = answer;
                    if(questioni == questioni_count){
                        StringBuffer answerBuffer = new StringBuffer();
                        user_answers[size] = answer;
                        // The shared lists are emptied and refilled with each question whose
                        // stored answer differs from standard_answer, with the user's answer at
                        // the same position in answerList.
                        OverallSituation.questionsInfoArrayList.clear();
                        OverallSituation.answerList.clear();
                        for (int i = 0; i<questioni_count; i++){
                            // Builds "id:answer;" pairs in question order; for example, ids 7, 8,
                            // 9 answered 1, 2, 1 give "7:1;8:2;9:1;".
                            answerBuffer.append(questions[i].id + ":" +user_answers[i] + ";");
                            if(questions[i].standard_answer != user_answers[i]){
                                OverallSituation.questionsInfoArrayList.add(questions[i]);
                                OverallSituation.answerList.add(user_answers[i]);
                            }
                        }
                        Log.e("dahui","提交答案***" + answerBuffer.toString());
                        // The button is disabled inside this call, so repeated taps while the
                        // request is pending do nothing.
                        GConnSubmitGameScene(answerBuffer.toString());
                    }else{
                        // Clears the radio selection first, so the next question starts with
                        // nothing checked.
                        msg_category.clearCheck();
                        questioni +=1;
                        size +=1;
                        answer  = 0;
                        Log.e("dahui","answer22222***" + answer);
                        setQuestion();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // However the screen closes, the countdown stops with it and the static reference is let
        // go.
        timer.cancel();
        // The check stops an older instance from clearing a reference that a newer instance has
        // already set.
        if (answerActivity == this) {
            answerActivity = null;
        }
        listener = null;
        answer_title = null;
        answer_content = null;
        answer_num = null;
        answer_num_size = null;
        msg_category = null;
        answer_A = null;
        answer_B = null;
        answer_C = null;
        answer_D = null;
        // With answer_next set to null, the handler drops any reply that arrives after this point.
        answer_next = null;
        main_header_back = null;
        OverallSituation.contextList.remove(this);
        Control.getSingleton().gc();
        super.onDestroy();
    }
}
