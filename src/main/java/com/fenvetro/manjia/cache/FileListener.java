/*
 * Callback that receives either the fetched file or the exception.
 */
package com.fenvetro.manjia.cache;

import java.io.File;

public interface FileListener {

	public void onSuccess(File response);

	public void onError(Exception error);
}
