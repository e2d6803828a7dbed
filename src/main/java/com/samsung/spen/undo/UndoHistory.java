/*
 * Extends HistoryBase with the full undo-history contract: counts and lookups taking a useMark
 * flag, queries whose isRedo flag picks a side, bulk add, remove and replace of
 * LinkedList<DocumentReader>, swapping, trimming and resetting. It also adds hooks for a
 * HistoryChangeListener and an Engine. Only signatures are declared here, with clearAll and
 * removeItem redeclared using @Override.
 */
package com.samsung.spen.undo;

import com.samsung.samm.common.DocumentReader;
import com.samsung.samm.lib.HistoryChangeListener;
import com.samsung.spen.internal.engine.Engine;

import java.util.LinkedList;

public interface UndoHistory extends HistoryBase {

	int getCount(boolean useMark);
	DocumentReader getItemAt(int index, boolean useMark);
	DocumentReader findItemAt(int index, boolean useMark, boolean checkUsage);
	
	@Override
	void clearAll();
	void setChangeListener(HistoryChangeListener lis);
	void setEngine(Engine engine);
	boolean swapItems(DocumentReader obj, DocumentReader obj2);
	boolean addAll(LinkedList<DocumentReader> obj);
	@Override
	int removeItem(DocumentReader obj);
	int removeAll(LinkedList<DocumentReader> obj);
	LinkedList<DocumentReader> getItems(boolean isRedo);
	DocumentReader getLast(boolean isRedo);
	void trim();
	void replaceAll(LinkedList<DocumentReader> lst);
	LinkedList<DocumentReader> getItemList(boolean isRedo);
	boolean canRedo();
	void pushItem(DocumentReader item);
	int getPosition();
	boolean hasItems(boolean isRedo);
	boolean isEmpty();
	boolean isFull(boolean isRedo);
	LinkedList<DocumentReader> getAll();
	int size();

	void reset();
}
