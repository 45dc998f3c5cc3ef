/*
 * Callback for list item clicks; LevelRcyvAllAdapter always passes type 1.
 */
package com.dalrilio.learning.adapter;

import android.view.View;

/**
 * 列表项点击回调，type 由调用方区分点击的种类。
 */
public interface OnItemClickListener {
    void onItemClick(View v, int position, int type);
}
