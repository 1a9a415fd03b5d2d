/*
 * Copies selected extras from a source Intent, one key at a time, into either a fresh Intent or a
 * Bundle, reading each key as a String or an int depending on the method.
 */
package com.android.base.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IntentService extends AbstractService
{

    public IntentService()
    {
        super();
    }

    public IntentService(Activity activity)
    {
        super(activity);
    }

    /**
     * The result holds only the listed keys; a key absent from src is still written, with a null
     * value, rather than skipped.
     */
    public Intent copyStringValueToNewIntent(Intent src, String[] stringKeys)
    {
        Intent intent = new Intent();
        for (String key : stringKeys)
        {
            String value = src.getStringExtra(key);
            intent.putExtra(key, value);
        }
        return intent;
    }

    public Intent copyIntValueToNewIntent(Intent src, String[] stringKeys)
    {
        Intent intent = new Intent();
        for (String key : stringKeys)
        {
            // A key absent from src reads as -1, which the copy cannot tell apart from a real -1.
            Integer value = src.getIntExtra(key, -1);
            intent.putExtra(key, value);
        }
        return intent;
    }

    public Bundle copyStringValueToBundle(Intent src, String[] keys, Bundle bundle)
    {
        // Reuses the caller's bundle when one is given, so existing entries with the same keys are
        // overwritten; otherwise it starts from an empty bundle.
        if (bundle == null)
        {
            bundle = new Bundle();
        }
        for (String key : keys)
        {
            String value = src.getStringExtra(key);
            bundle.putString(key, value);
        }
        return bundle;
    }

    public Bundle copyIntValueToBundle(Intent src, String[] keys, Bundle bundle)
    {
        if (bundle == null)
        {
            bundle = new Bundle();
        }
        for (String key : keys)
        {
            // Absent keys become -1 here as well, just as in copyIntValueToNewIntent.
            int value = src.getIntExtra(key, -1);
            bundle.putInt(key, value);
        }
        return bundle;
    }
}
