/*
 * Single callback that LongTimeTaskExecuter invokes on its background thread.
 */
package com.galrebex.util;

public interface ILongTimeTaskCallable {
	public void execute();
}
