/*
 * A single callback that receives a clicked item's list position.
 */
package com.lanlavex.warhammer_radio.interfaces;

public interface IListClickListener {
    void onClick(int position);
}
