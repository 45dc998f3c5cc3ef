/*
 * Shows each string in the list as one simple_list_item_1 row through ArrayAdapter's default
 * binding.
 */
package com.renlelin.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * 一行一个文字的列表适配器。
 */
public class TextAdapter extends ArrayAdapter<String> {
	public TextAdapter(Context context, ArrayList<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
