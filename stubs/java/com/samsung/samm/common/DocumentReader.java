// Stand-in for the Samsung S-Pen SDK document object, which cannot be had here: only the members the app's files use.
package com.samsung.samm.common;

public class DocumentReader {
}
