/*
 * A scaling layer that registers with the screen's back-key stack on its first act. The back key
 * only pops that entry, while close pops it and removes the layer.
 */
package com.misalix.stickboy.newworld.ui;

import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.utils.BackKeyObject;

/**
 * A layer that handles the back key.
 */
public class UIBackLayer extends UIEffect implements BackKeyObject.BackKeyOp {

    public UIBackLayer(int glv) {
        super(glv);
    }

    public UIBackLayer() {
        this(0);
    }

    void pushSelf() {
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.push(bs, this);
    }

    void pop(BaseScreen bs) {
        BackKeyObject.pop(bs, this);
    }

    void pop() {
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        pop(bs);
    }

    @Override
    protected void onEnter() {
        pushSelf();
    }

    @Override
    public void onBack(BaseScreen bs) {
        // Only pops the entry; the layer stays on stage unless a subclass also removes it.
        pop(bs);
    }

    public void close() {
        pop();
        remove();
    }

}
