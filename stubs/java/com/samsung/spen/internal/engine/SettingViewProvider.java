// Stand-in for the Samsung S-Pen SDK engine setting view provider, which cannot be had here: only the members the app's files use.
package com.samsung.spen.internal.engine;

public interface SettingViewProvider {
    void onSetOnHoverListener(Object listener);

    void onSetOnHoverListener(Object penListener, Object eraserListener);
}
