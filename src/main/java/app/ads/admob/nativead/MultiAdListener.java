package app.ads.admob.nativead;

import e.d.b.b.a.c_2;
import e.d.b.b.a.m;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards each callback to every listener in list order. An exception from one listener stops
 * delivery to the rest.
 */
public class MultiAdListener extends c_2 {
    public List<c_2> listeners = new ArrayList<>();

    @Override
    public void A() {
        for(c_2 listener : listeners) {
            listener.A();
        }
    }

    @Override
    public void D() {
        for(c_2 listener : listeners) {
            listener.D();
        }
    }

    @Override
    public void q() {
        for(c_2 listener : listeners) {
            listener.q();
        }
    }

    @Override
    public void v(m error) {
        for(c_2 listener : listeners) {
            listener.v(error);
        }
    }

    @Override
    public void z() {
        for(c_2 listener : listeners) {
            listener.z();
        }
    }
}
