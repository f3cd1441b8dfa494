package com.oblevel.credit.credit.utils;

import android.widget.Toast;

import com.oblevel.credit.MyApplication;

public class ToastUtil {

    public static Toast toast1, toast2;

    public static void showToast(String info) {

        if (null == toast1) {
            toast1 = Toast.makeText(
                    MyApplication.getInstance().getApplicationContext(), info,
                    Toast.LENGTH_SHORT);
        }
        toast1.setText(info);
        toast1.show();

    }

    public static void showToast(int info) {

        if (null == toast2) {
            toast2 = Toast.makeText(MyApplication.getInstance()
                            .getApplicationContext(), info,
                    Toast.LENGTH_SHORT);
        }
        toast2.setText(info);
        toast2.show();

    }

}
