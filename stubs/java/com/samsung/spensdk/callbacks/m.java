// Stand-in for the Samsung S-Pen SDK callback, which cannot be had here: only the members the app's files use.
package com.samsung.spensdk.callbacks;

public interface m extends com.samsung.spensdk.a.m {
}
