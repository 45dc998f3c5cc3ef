/*
 * Callbacks from the class task screen: sbjClick and classClick get the clicked model, and
 * questionResult gets the chosen knowledge point and its id.
 */
package com.renlelin.Interface;

import com.renlelin.bean.TastModel;

/**
 * 发课堂任务界面的回调：点科目、点班级、选好题目。
 */
public interface classTaskInterface {
	void sbjClick(TastModel model);

	void classClick(TastModel model);

	void questionResult(String konwledge_point, int konwledge_point_id);
}
