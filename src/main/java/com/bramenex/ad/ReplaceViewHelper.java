/*
 * Has no fields or methods, and both constructors are empty.
 */
package com.bramenex.ad;

import android.content.Context;

public class ReplaceViewHelper
{

    private ReplaceViewHelper()
    {
    }

    public ReplaceViewHelper(Context context)
    {
    }

}
