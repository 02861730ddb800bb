/*
 * Offers a static afterFinish() hook whose body is empty.
 */
package online.dalvalor.atelier2;

/**
 * Hook run right after a screen calls finish() on back; it takes no activity, so it changes nothing.
 */
public class ActivityTransitions {
    public static void afterFinish() {
    }
}
