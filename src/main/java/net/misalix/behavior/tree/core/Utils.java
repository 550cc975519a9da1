/*
 * tryCancel cancels an object only when it implements Cancelable; any other object, null included,
 * is left alone.
 */
package net.misalix.behavior.tree.core;

public class Utils {
    public static void tryCancel(Object object) {
        if (object instanceof Cancelable) {
            ((Cancelable) object).cancel();
        }
    }
}
