// Stand-in for the Samsung S-Pen SDK fill object, which cannot be had here: only the members the app's files use.
package com.samsung.samm.common;

import android.graphics.PointF;
import java.util.HashMap;

public class SObjectFilling extends DocumentReader {
    private PointF fillPoint;
    private final HashMap<String, Integer> tempData = new HashMap<>();

    public void setFillPoint(PointF point) {
        fillPoint = point;
    }

    public PointF getFillPoint() {
        return fillPoint;
    }

    public void putTempData(String key, int value) {
        tempData.put(key, value);
    }

    public int getTempIntData(String key, int fallback) {
        Integer value = tempData.get(key);
        return value == null ? fallback : value;
    }
}
