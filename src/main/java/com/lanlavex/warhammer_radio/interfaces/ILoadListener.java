/*
 * Reports, with no payload, whether a load succeeded or failed.
 */
package com.lanlavex.warhammer_radio.interfaces;

public interface ILoadListener {
    void onSuccess();

    void onFailure();
}
