// Stand-in for the Samsung S-Pen SDK drawing engine, which cannot be had here: only the members the app's files use.
package com.samsung.spen.internal.engine;

public interface Engine {
}
