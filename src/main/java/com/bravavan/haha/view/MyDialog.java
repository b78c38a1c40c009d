package com.bravavan.haha.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.bravavan.haha.R;

/**
 * The loading dialog that requests show while they wait.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context, R.style.ShareDialog);
        setContentView(new ProgressBar(context));
    }

    /**
     * Creates the dialog without showing it.
     */
    public static MyDialog showDialog(Context context) {
        return new MyDialog(context);
    }
}
