/*
 * Stand-in for the gateway platform's localized-text lookup. It holds no resource bundles, so it
 * answers with the default text, formatted with args when any are given.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
