/*
 * Holds one search condition: a field name, its value, a two-element long array, int operator and
 * occurrence codes, a tokenizer flag and a map from field names to integer weights.
 */
package com.oblevel.credit.credit.utils;

import java.util.HashMap;
import java.util.Map;

public class StringWhereValue {

    public String FieldName = "";

    public String Value = "";

    /**
     * Starts as two zeros; set_ToValue stores the caller's array itself, not a copy.
     */
    public long[] ToValue = new long[2];

    public int WhereOperator = 2;

    public int WhereOccur = 3;

    public enum Operators {

        OR, AND
    }

    public enum Occur {

        SHOULD, MUST_NOT, MUST
    }

    public boolean Tokenizer = true;

    /**
     * Maps a field name to an int weight; StringWhere.AddWhere puts 100 under the condition's own
     * field.
     */
    public Map<String, Integer> HeighLightStringList = new HashMap<String, Integer>();

    public String get_FieldName() {
        return FieldName;
    }

    public void set_FieldName(String _FieldName) {
        FieldName = _FieldName;
    }

    public String get_Value() {
        return Value;
    }

    public void set_Value(String _Value) {
        Value = _Value;
    }

    public long[] get_ToValue() {
        return ToValue;
    }

    public void set_ToValue(long[] _ToValue) {
        ToValue = _ToValue;
    }

    public boolean is_Tokenizer() {
        return Tokenizer;
    }

    public void set_Tokenizer(boolean _Tokenizer) {
        Tokenizer = _Tokenizer;
    }
}
