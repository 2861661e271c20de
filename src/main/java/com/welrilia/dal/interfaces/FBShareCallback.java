/*
 * Callback for a share action that ends in an error, a cancellation or completion.
 */
package com.welrilia.dal.interfaces;

public interface FBShareCallback {
    public void onError(Exception error);

    public void onCancel();

    public void onComplete();
}
