/*
 * An event that pairs a type tag with an untyped payload; receivers must check mType before
 * casting obj.
 */
package com.dalrilio.learning.bean;

/**
 * 关卡地图的 EventBus 事件：one 闯关成功，two 闯关失败，three 激励值（Long）或提示（String）。
 */
public class LevelListPojo {

    public enum type {one, two, three}

    public type mType;
    public Object obj;

    public LevelListPojo(type mType, Object obj) {
        this.mType = mType;
        this.obj = obj;
    }
}
