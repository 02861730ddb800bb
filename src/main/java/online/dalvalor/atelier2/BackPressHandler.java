/*
 * Offers a static handle() hook; its empty body returns at once.
 */
package online.dalvalor.atelier2;

/**
 * Hook run after the default back handling of a screen; it takes no activity, so it changes nothing.
 */
public class BackPressHandler {
    public static void handle() {
    }
}
