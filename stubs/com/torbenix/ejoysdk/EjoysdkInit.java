package com.torbenix.ejoysdk;

/**
 * Stand-in for the engine com.torbenix.ejoysdk (host): the native init's listener.
 */
public class EjoysdkInit {

    public interface InitListener {

        void onSuccess();

        void onFailure(int ret, String msg);
    }
}
