/*
 * A part component that holds a SpineData under the fixed tag "spine-data"; getSpinePart finds it
 * on an actor by that tag.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;

public class SpinePart extends PartComponent {

    SpineData spineData;

    public SpinePart(SpineData spineData){
        this.spineData = spineData;
        setTag("spine-data");
    }

    public static SpinePart getSpinePart(ComponentActor actor){
        PartComponent partComponent = actor.getPartComponentByTag("spine-data");
        // instanceof is also false for null, so a missing or differently typed part returns null
        // instead of failing the cast.
        if (!(partComponent instanceof SpinePart)){
            partComponent = null;
        }
        return (SpinePart) partComponent;
    }

    public SpineData getSpineData() {
        return spineData;
    }
}
