package com.renlelin.Interface;

/**
 * 课程播放界面给播放控制条的回调。
 */
public interface ClassLessonInterface {
	/** 打开课后作业 */
	void homework();

	/** 控制条上的返回键 */
	void gotoBack();
}
