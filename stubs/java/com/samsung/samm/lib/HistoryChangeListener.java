// Stand-in for the Samsung S-Pen SDK history listener, which cannot be had here: only the members the app's files use.
package com.samsung.samm.lib;

public interface HistoryChangeListener {
}
