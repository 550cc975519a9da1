/*
 * Static factories that turn character or spine data into components. Both skeleton builders
 * follow one path: look up SpineData in the CSV table by key, then load SkeletonData through
 * PlatformDC. They then wrap it in a SkeletonComponent and attach the platform's shared polygon
 * batch. The hit box is built directly from the character data's fields.
 */
package com.misalix.stickboy.newworld;

import com.esotericsoftware.spine.SkeletonData;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.Objects;

public class SpineCharacter {

    /**
     * Resolves the character's spineKey to table data before loading the skeleton.
     */
    public static SkeletonComponent buildSkeleton(CharacterData data) {
        CSV_center csv = PlatformDC.get().csv();
        SpineData spineData = csv.getSpineData(data.spineKey());
        SkeletonData skeletonData = getSkeletonDataBySpineData(spineData);
        SkeletonComponent skeletonComponent = Objects.skeletonDataToComponent(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        return skeletonComponent;
    }

    public static SkeletonData getSkeletonDataBySpineData(SpineData spineData) {
        return PlatformDC.get().getSkeletonData(spineData, false);
    }

    public static SkeletonComponent buildSpineSkeleton(SpineData source) {
        CSV_center csv = PlatformDC.get().csv();
        // Re-reads the entry from the table by key, so the table's SpineData is loaded, not the
        // passed object.
        SpineData spineData = csv.getSpineData(source.key());
        SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);
        SkeletonComponent skeletonComponent = Objects.skeletonDataToComponent(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        return skeletonComponent;
    }

    public static HitBoxComponent buildHitBox(CharacterData data) {
        HitBoxComponent box = new HitBoxComponent();
        // Copies position and size straight from the data into the box.
        box.set(data.hit_x, data.hit_y, data.hit_width, data.hit_height);
        return box;
    }

}
