/*
 * Creates the DataTypes database at version 1 with one datatype table holding an autoincrement id,
 * an integer code t and a name; upgrading changes nothing.
 */
package com.oblevel.credit.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库建表
 */

public class DBHelp extends SQLiteOpenHelper {
    public DBHelp(Context context) {
        super(context, "DataTypes", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table datatype(_id integer primary key autoincrement,"
                + "t integer, tname text) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
