/*
 * Extends the support library's drawer toggle so that, after its usual handling of a drawer
 * opening, an optional IDrawerListener is told the drawer opened; only the open event is
 * forwarded.
 */
package com.lanlavex.warhammer_radio.views;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lanlavex.warhammer_radio.interfaces.IDrawerListener;

public class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {

    /**
     * Stays null until setDrawerListner is called; while null, openings get only the base toggle's
     * handling.
     */
    private IDrawerListener mDrawerListener;

    public CustomActionBarDrawerToggle(final Activity activity, final DrawerLayout drawerLayout, @StringRes final int openDrawerContentDescRes, @StringRes final int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);

    }

    public CustomActionBarDrawerToggle(final Activity activity, final DrawerLayout drawerLayout, final Toolbar toolbar, @StringRes final int openDrawerContentDescRes, @StringRes final int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);

    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setDrawerListner(IDrawerListener listener) {
        mDrawerListener = listener;
    }



    @Override
    public void onDrawerOpened(final View drawerView) {
        // Runs the base toggle's open handling before the listener is notified.
        super.onDrawerOpened(drawerView);
        if (mDrawerListener != null) {
            mDrawerListener.onDrawerOpened();
        }
    }

}
