/*
 * A generic callback that receives any number of values of one type.
 */
package me.mivador.core;

public interface Callback<T> {
	void call(T... args);
}
