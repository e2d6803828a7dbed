/*
 * Declares lookup, insert, remove, clear and undo operations over DocumentReader items; the
 * behaviour, including the meaning of the boolean flags, belongs to implementations.
 */
package com.samsung.spen.undo;

import com.samsung.samm.common.DocumentReader;

public interface HistoryBase {

    int indexOf(DocumentReader item);

    DocumentReader getAt(int idx);

    DocumentReader insertItem(DocumentReader item, boolean refresh);

    void clearAll();

    int removeItem(DocumentReader item);

    void undo();

    void addItem(DocumentReader item, boolean flag);

    boolean contains(DocumentReader item);

}
