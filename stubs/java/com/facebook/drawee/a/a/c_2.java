/*
 * Stand-in for the image library's controller builder; c() builds the controller, which carries
 * the image request for SimpleDraweeView.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
    private b_2 request;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    /** Still images only: there is no animation to play. */
    public c_2 a(boolean autoPlayAnimations) {
        return this;
    }

    /** The stand-in's controllers hold nothing that the old one could hand on. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    public c_2 c() {
        return this;
    }

    public b_2 getRequest() {
        return request;
    }
}
