/*
 * Single-method callback interface; implementers decide what onTransferMsg does.
 */
package com.lorvirel.edu.english;

public interface BuyBtnCallListener {
	void onTransferMsg();
}
