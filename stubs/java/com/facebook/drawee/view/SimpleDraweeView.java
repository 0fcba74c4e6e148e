/*
 * Stand-in for Fresco's image view, whose pipeline renders through native code that this host
 * can't load: an ImageView that shows a resource request's drawable and keeps a URL unfetched.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

public class SimpleDraweeView extends ImageView {
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getController() {
        return controller;
    }

    public void setController(c_2 controller) {
        this.controller = controller;
        if (controller.getRequest().resId != 0) {
            setImageResource(controller.getRequest().resId);
        }
    }
}
