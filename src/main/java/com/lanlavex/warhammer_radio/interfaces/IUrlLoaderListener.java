/*
 * Receives loaded JSON as an array or an object, or the error that ended loading.
 */
package com.lanlavex.warhammer_radio.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IUrlLoaderListener {
    void onLoad(JSONArray data);

    void onLoad(JSONObject data);

    void onFailure(Throwable error);
}
