/*
 * Callback to switch pages by id and title, optionally with a Bundle.
 */
package com.fenvetro.manjia;

import android.os.Bundle;

public interface OnPageChangeListener {

	/**
	 * 页面转换
	 */
	void onPageChange(int pageId, String title);
	void onPageChange(int pageId, String title, Bundle bundle);
}
