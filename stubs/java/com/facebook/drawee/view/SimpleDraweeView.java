/*
 * Stand-in for the image library's view (a renderer, not rebuilt here): shows its controller's
 * image request on the ImageView, by resource id or by Uri.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;
import com.facebook.imagepipeline.l.b_2;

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
        b_2 request = controller.getRequest();
        if (request.uri != null) {
            setImageURI(request.uri);
        } else {
            setImageResource(request.resId);
        }
    }
}
