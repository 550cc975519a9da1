/*
 * Part component that attaches any object to an actor under a tag. Other code finds it with
 * getPartComponentByTag, as Revive does for "spine-data".
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.PartComponent;

public class ObjectPart<T> extends PartComponent {
    T obj;

    public ObjectPart() {
    }

    public ObjectPart(T obj, String tag) {
        this.obj = obj;
        setTag(tag);
    }

    public ObjectPart init(T obj, String tag) {
        this.obj = obj;
        setTag(tag);
        return this;
    }

    public T attachment() {
        return obj;
    }

    // return the old attachment
    public T attachment(T newObj) {
        // Puts newObj in place and hands back the previous object. Passing null detaches it.
        T oldObj = obj;
        this.obj = newObj;
        return oldObj;
    }
}
