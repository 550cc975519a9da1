/*
 * Tracks two flags that both start true. The shield can only be cleared, never restored, while
 * flying can be set either way.
 */
package com.misalix.stickboy.newworld.airplane;

import com.misalix.components.PartComponent;

public class ParachuteComponent extends PartComponent {

    boolean shield_ = true;
    boolean flying_ = true;

    public void destroy_shield() {
        shield_ = false;
    }

    public boolean has_shield() {
        return shield_;
    }

    public void set_flying(boolean flying) {
        flying_ = flying;
    }

    public boolean is_flying() {
        return flying_;
    }
}
