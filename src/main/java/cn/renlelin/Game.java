/*
 * Plain holders for the level-game replies: the player's game info, one period's scene tree, the
 * questions handed out when a scene starts, and the result of submitting a scene. Each nested
 * class is an inner class, not a static one, so it can only be created through an enclosing Game,
 * for example game.new GConnEventData_SceneItemInfo(). The scenes and questions arrays start with
 * every slot null, and nothing here fills them. my_newinfo likewise stays null until someone
 * assigns it.
 */
package cn.renlelin;

/**
 * 闯关游戏的应答数据：个人游戏信息、关卡树、开始闯关和提交答卷。
 * 各字段由界面从服务器返回的 JSON 填入。
 */
public class Game {

	public class GConnEventData_UserGameInfo {
		public long userid;
		public long schoolid;
		public String username;
		public String userface;
		public String schoolname;
		public String motto;
		public int period;
		public int score;
		public int passed_scene_primary;
		public int passed_scene_middle;
	}

	public class GConnEventData_SceneItemInfo {
		public int number;
		public int difficulty_level;
		public int cost_score;
		public int gain_score;
		public int gain_experience;
		public int question_count;
		public int time_limit;
		public int has_pass_count;
	}

	public class GConnEventData_GameScenesInfo {
		public int period;
		public int scene_count;
		public int passed_scene;
		/** 每个学段 10 页 × 10 关。 */
		public GConnEventData_SceneItemInfo[] scenes = new GConnEventData_SceneItemInfo[100];
	}

	public class GConnEventData_QuestionsInfo {
		public int id;
		public int question_type;
		public int option_num;
		public int standard_answer;
		public String title;
		public String option1;
		public String option2;
		public String option3;
		public String option4;
		public String analysis;
	}

	public class GConnEventData_BeginGameScene {
		public int period;
		public int scene;
		public int my_left_score;
		public int countdown_second;
		public int questioni_count;
		/** 每关题目上限。 */
		public GConnEventData_QuestionsInfo[] questions = new GConnEventData_QuestionsInfo[100];
	}

	public class GConnEventData_SubmitGameScene {
		public int period;
		public int scene;
		public int be_success;
		public int cost_score;
		public int gain_score;
		public int gain_experience;
		public GConnEventData_UserGameInfo my_newinfo;
	}
}
