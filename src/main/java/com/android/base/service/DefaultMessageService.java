/*
 * MessageService that shows errors and plain messages as dialogs through a PopDialogService built
 * on the given Activity.
 */
package com.android.base.service;

import android.app.Activity;

import com.android.base.view.MessageService;
import com.common.service.Service;

public class DefaultMessageService extends AbstractService implements MessageService
{

    private PopDialogService popDialogService;

    public DefaultMessageService(Activity activity)
    {
        super(activity);
        this.popDialogService = new PopDialogService(activity);
    }

    @Override
    public void showErrorMessage(String errorMessage)
    {
        // The first button's callback does nothing, while the second calls finish on the activity
        // inherited from AbstractService, which closes the screen; the trailing 3 is passed to
        // popDialog unchanged.
        popDialogService.popDialog(errorMessage, "继续", "退出", new Service()
        {
            @Override
            public Object service(Object object) throws Exception
            {
                return null;
            }
        }, new Service()
        {

            @Override
            public Object service(Object object) throws Exception
            {
                activity.finish();
                return null;
            }
        }, 3);
    }

    @Override
    public void showMessage(String message)
    {
        // Single-button variant: the second label and its callback are both null, and the first
        // callback does nothing.
        popDialogService.popDialog(message, "确定", null, new Service()
        {
            @Override
            public Object service(Object object) throws Exception
            {
                return null;
            }
        }, null);

    }

    @Override
    public void showPromptForTokenTimeout()
    {
    }
}
