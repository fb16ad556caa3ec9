package com.brirorio.shivaay.views;

import com.brirorio.shivaay.activities.MainActivity;

/**
 * The former single store screen, which PlumberView and its three counters replaced; nothing opens
 * it, and it keeps only what MainActivity.onKeyDown's branch for it reads.
 */
public class ShopView extends XView {
    public boolean close_page = false;

    public ShopView(MainActivity context) {
        super(context);
    }

    public void closeScreen() {
        close_page = true;
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public void destroy() {
    }
}
