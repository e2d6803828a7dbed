// Stand-in for the Samsung S-Pen SDK pen style converter, which cannot be had here: only the members the app's files use.
package com.samsung.spen.internal.engine;

public class StyleConverter {
    public static int getPenStyle(int style) {
        return style;
    }
}
