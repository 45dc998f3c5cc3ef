package com.dalrilio.boutique;

/**
 * 名师课：与精品课同一个课程列表界面，课程类型由调用者传的 type（2）决定。
 */
public class FamousTeacherActivity extends ExcellentActivity {
}
