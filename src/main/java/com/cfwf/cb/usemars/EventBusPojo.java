package com.cfwf.cb.usemars;

/**
 * 长连接应答在 EventBus 上的载体：cls 是收件的界面，cmd 是命令号，obj 是解析好的应答，
 * userData 是发送时带的标记。
 */
public class EventBusPojo {
	public Class<?> cls;
	public int cmd;
	public Object obj;
	public String userData;

	public EventBusPojo(Class<?> cls, int cmd, Object obj, String userData) {
		this.cls = cls;
		this.cmd = cmd;
		this.obj = obj;
		this.userData = userData;
	}
}
