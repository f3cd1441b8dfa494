/*
 * Stores type codes and names in the datatype table that DBHelp creates. Each call opens its own
 * database and closes it afterwards. addType inserts one row, queryType reads all rows into a map,
 * and deleteData empties the table.
 */
package com.oblevel.credit.model.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oblevel.credit.model.entity.DataTypes;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库操作类
 */
@SuppressLint("UseSparseArrays")
public class DBBiz {

    private DBHelp dbHelp;

    public DBBiz(Context context) {
        dbHelp = new DBHelp(context);
    }

    private static DBBiz typeBiz;

    /**
     * Creates the shared instance on the first call; later calls return that same instance and
     * ignore the context they pass.
     */
    public static DBBiz getInstanter(Context context) {

        if (typeBiz == null) {
            typeBiz = new DBBiz(context);
        }
        return typeBiz;
    }

    public void addType(DataTypes type) {

        SQLiteDatabase db = null;
        try {
            db = dbHelp.getWritableDatabase();
            db.execSQL(
                    "insert into datatype(t,tname)values(?,?)",
                    new Object[] { type.t, type.tname });

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Keys are the integer code as text, so code 3 becomes "3"; when two rows share a code, the
     * row read later replaces the earlier one.
     */
    public Map<String, String> queryType() {
        Map<String, String> types = new HashMap<String, String>();
        SQLiteDatabase db = dbHelp.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from datatype", null);


        while (cursor.moveToNext()) {
            int t = cursor.getInt(cursor.getColumnIndex("t"));
            String tname = cursor.getString(cursor.getColumnIndex("tname"));

            types.put(String.valueOf(t), tname);
        }

        cursor.close();
        db.close();

        return types;
    }

    public void deleteData() {
        SQLiteDatabase db = dbHelp.getReadableDatabase();
        db.delete("datatype", null, null);
        db.close();
    }

}
