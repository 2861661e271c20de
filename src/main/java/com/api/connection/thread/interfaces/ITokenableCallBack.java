/*
 * Callback that adds a token-carrying callBack; implementers must also provide the inherited
 * single-argument form.
 */
package com.api.connection.thread.interfaces;

public interface ITokenableCallBack<T, E> extends ICallBack<T> {
    void callBack(T object, E token);
}
