/*
 * Shows short toasts through the application context, keeping one reusable Toast for text and a
 * second one for string resource ids.
 */
package com.oblevel.credit.credit.utils;

import android.widget.Toast;

import com.oblevel.credit.MyApplication;

public class ToastUtil {

    public static Toast textToast, resToast;

    public static void showToast(String info) {

        // Created on first use only; later calls replace the text and show the same Toast object
        // again.
        if (null == textToast) {
            textToast = Toast.makeText(
                    MyApplication.getInstance().getApplicationContext(), info,
                    Toast.LENGTH_SHORT);
        }
        textToast.setText(info);
        textToast.show();

    }

    public static void showToast(int info) {

        if (null == resToast) {
            resToast = Toast.makeText(MyApplication.getInstance()
                            .getApplicationContext(), info,
                    Toast.LENGTH_SHORT);
        }
        // setText(int) loads a string resource, so info must be a valid resource id.
        resToast.setText(info);
        resToast.show();

    }

}
