/*
 * A single callback fired when a drawer has opened.
 */
package com.lanlavex.warhammer_radio.interfaces;

public interface IDrawerListener {
    void onDrawerOpened();
}
