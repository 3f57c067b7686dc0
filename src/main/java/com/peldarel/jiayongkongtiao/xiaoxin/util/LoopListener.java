/*
 * Callback interface that passes the index of a selected item to its implementer.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.util;

public interface LoopListener {

	void onItemSelect(int index);
	
}
