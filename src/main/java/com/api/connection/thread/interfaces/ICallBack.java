/*
 * Single-method callback that receives one result of type T.
 */
package com.api.connection.thread.interfaces;

public interface ICallBack<T> {
    void callBack(T object);
}
