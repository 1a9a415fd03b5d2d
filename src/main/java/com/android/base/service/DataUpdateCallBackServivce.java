/*
 * Service that posts message codes to a Handler whenever it is invoked: 10000 and then 4000 on
 * every call, followed by a caller-chosen code if one was given.
 */
package com.android.base.service;

import android.os.Handler;

import com.android.base.utils.UIUtils;
import com.common.service.Service;

public class DataUpdateCallBackServivce implements Service
{

    /**
     * Zero means no extra message, so code 0 itself can never be sent through this class.
     */
    private int msgWhat = 0;

    private Handler handler;

    public DataUpdateCallBackServivce(Handler handler)
    {
        this.handler = handler;
    }

    public DataUpdateCallBackServivce(Handler handler, int msgWhat)
    {
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    /**
     * The argument is ignored, and null is always returned once the messages have been sent.
     */
    @Override
    public Object service(Object object) throws Exception
    {
        // Fixed message codes first, then the optional caller-supplied one
        UIUtils.sendMessage2Handler(handler, 10000);
        UIUtils.sendMessage2Handler(handler, 4000);
        if (msgWhat != 0)
        {
            UIUtils.sendMessage2Handler(handler, msgWhat);
        }
        return null;
    }

}
