package com.dalrilio;

import android.support.v4.app.FragmentActivity;

/**
 * 各界面的基类。界面自己画标题栏，所以不用应用栏。
 */
public class BaseActivity extends FragmentActivity {
}
