/*
 * Collects search conditions and sort entries for a paged query. AddWhere stores one
 * StringWhereValue per field name, AddSort appends StringSort entries in call order, and paging
 * starts at page 1 with 10 per page. toString joins all conditions and then all sorts into one
 * underscore-separated string.
 */
package com.oblevel.credit.credit.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StringWhere {

    /**
     * Keyed by field name, so a second condition on the same field replaces the first.
     */
    public Map<String, StringWhereValue> fieldValue = new HashMap<String, StringWhereValue>();

    public List<StringSort> Sorts = new ArrayList<StringSort>();

    public int pageIndex = 1;

    public int pageSize = 10;

    @Override
    public String toString() {
        String returnString = "";
        Set<Map.Entry<String, StringWhereValue>> set = fieldValue.entrySet();
        Iterator<Map.Entry<String, StringWhereValue>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, StringWhereValue> en = it.next();
            // Entries come out in HashMap iteration order, not insertion order. For
            // AddWhere("a","x") followed by AddSort("b"), the result is "_a_" plus the value
            // object's string form, then "_b_7_true".
            returnString = returnString + "_" + en.getKey() + "_" + en.getValue();
        }
        for (StringSort item : Sorts) {
            returnString = returnString + "_" + item.OrderFeild + "_" + item.SortType + "_" + item.reverse;
        }
        return returnString;
    }

    public void AddWhere(String FieldName, String Value) {
        StringWhereValue whereValue = new StringWhereValue();
        whereValue.set_FieldName(FieldName);
        whereValue.set_Value(Value);
        // A condition added this way gets weight 100 in HeighLightStringList under its own field
        // name.
        whereValue.HeighLightStringList.put(FieldName, 100);
        fieldValue.put(FieldName, whereValue);
    }

    public void AddSort(String FieldName) {
        StringSort sortValue = new StringSort();
        sortValue.OrderFeild = FieldName;
        // This overload uses sort type 7 rather than StringSort's default 6, and reverse true.
        sortValue.SortType = 7;
        sortValue.reverse = true;
        Sorts.add(sortValue);
    }

    public void AddSort(String FieldName, int type, boolean reverse) {
        StringSort sortValue = new StringSort();
        sortValue.OrderFeild = FieldName;
        sortValue.SortType = type;
        sortValue.reverse = reverse;
        Sorts.add(sortValue);
    }

    public void AddWhere(StringWhereValue whereValue) {
        // Replaces any condition already stored under the same FieldName.
        fieldValue.put(whereValue.FieldName, whereValue);
    }
}
