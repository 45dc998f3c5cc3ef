/*
 * Lists type-2 work with the diagnosis list screen by overriding getWorkType and by keeping its
 * own static instance through setInstance.
 */
package com.dalrilio;

/**
 * 智慧作业列表：与课后诊断列表相同，做题进 ChurchWorkWeb2Activity。
 */
public class ChurchWork2Activity extends ChurchWorkActivity {
	public static ChurchWork2Activity churchWorkActivity;

	@Override
	protected int getWorkType() {
		return 2;
	}

	@Override
	protected void setInstance(boolean alive) {
		churchWorkActivity = alive ? this : null;
	}
}
