package com.norvenix.literary.activity;

import com.android.base.view.BaseActivity;

/**
 * 功能：初始化数据，并能更新ui的Activity
 */
public abstract class BaseDataUpdateActivity<T> extends BaseActivity
{

}
