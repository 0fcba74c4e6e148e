/*
 * Stand-in for Fresco's controller builder: a(request) sets the image request, c() builds the
 * controller, which here is the builder itself.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
    private b_2 request;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    /** Tap to retry; this stand-in never fails a load. */
    public c_2 a(boolean tapToRetry) {
        return this;
    }

    /** The controller replaced; this stand-in keeps nothing of it. */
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
