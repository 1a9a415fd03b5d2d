/*
 * Base class that keeps an optional Activity for subclasses; the no-argument constructor leaves it
 * null.
 */
package com.android.base.service;

import android.app.Activity;

public class AbstractService
{

    protected Activity activity;

    public AbstractService()
    {
    }

    public AbstractService(Activity activity)
    {
        this.activity = activity;
    }

}
