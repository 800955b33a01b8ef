/*
 * Holds the Intent extra keys and integer action codes that AudioService and its callers exchange.
 * getActionString turns a code into its constant's name for log lines.
 */
package com.lanlavex.warhammer_radio.models;

public class PlayerAction {
    /**
     * These are extra keys. ACTION carries one of the ACTION_* codes, URL carries a sound link,
     * and PLAY_ONLY_SAVED carries a boolean that AudioService passes to setPlayOnlySaved.
     */
    public static final String ACTION = "action";
    public static final String URL = "url";
    public static final String PLAY_ON_START = "playOnStart";
    public static final String PLAY_ONLY_SAVED = "playOnlySaved";

    /**
     * The PRESS_* codes are commands that AudioService.onStartCommand acts on. AudioService
     * broadcasts the loading-list, sound, ON_STOP and ON_UPDATE codes.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_START_LOADING_LIST = 1;
    public static final int ACTION_STOP_LOADING_LIST = 2;
    public static final int ACTION_START_SOUND = 3;
    public static final int ACTION_STOP_SOUND = 4;
    public static final int ACTION_ON_STOP = 5;
    public static final int ACTION_ON_PLAY = 6;
    public static final int ACTION_ON_PAUSE = 7;
    public static final int ACTION_ON_RESUME = 8;
    public static final int ACTION_ON_UPDATE = 9;
    public static final int ACTION_PRESS_PREV = 10;
    public static final int ACTION_PRESS_STOP = 11;
    public static final int ACTION_PRESS_PLAY = 12;
    public static final int ACTION_PRESS_NEXT = 13;
    public static final int ACTION_PRESS_PAUSE = 14;
    public static final int ACTION_PRESS_RESUME = 15;

    /**
     * An unknown code, for example 99 or -1, matches no case and keeps the initial "ACTION_NONE",
     * so in logs an unknown code looks the same as 0.
     */
    public static String getActionString(int action){
        String actionString = "ACTION_NONE";
        switch (action){
            case ACTION_NONE:
                actionString = "ACTION_NONE";
                break;
            case ACTION_START_LOADING_LIST:
                actionString = "ACTION_START_LOADING_LIST";
                break;
            case ACTION_STOP_LOADING_LIST:
                actionString = "ACTION_STOP_LOADING_LIST";
                break;
            case ACTION_START_SOUND:
                actionString = "ACTION_START_SOUND";
                break;
            case ACTION_STOP_SOUND:
                actionString = "ACTION_STOP_SOUND";
                break;
            case ACTION_ON_STOP:
                actionString = "ACTION_ON_STOP";
                break;
            case ACTION_ON_PLAY:
                actionString = "ACTION_ON_PLAY";
                break;
            case ACTION_ON_PAUSE:
                actionString = "ACTION_ON_PAUSE";
                break;
            case ACTION_ON_RESUME:
                actionString = "ACTION_ON_RESUME";
                break;
            case ACTION_ON_UPDATE:
                actionString = "ACTION_ON_UPDATE";
                break;
            case ACTION_PRESS_PREV:
                actionString = "ACTION_PRESS_PREV";
                break;
            case ACTION_PRESS_STOP:
                actionString = "ACTION_PRESS_STOP";
                break;
            case ACTION_PRESS_PLAY:
                actionString = "ACTION_PRESS_PLAY";
                break;
            case ACTION_PRESS_NEXT:
                actionString = "ACTION_PRESS_NEXT";
                break;
            case ACTION_PRESS_PAUSE:
                actionString = "ACTION_PRESS_PAUSE";
                break;
            case ACTION_PRESS_RESUME:
                actionString = "ACTION_PRESS_RESUME";
                break;
        }
        return actionString;
    }
}
