/*
 * Part of the backend stand-in (see XtrServer): the methods of the SHARE jobs.
 */
package xtrws;

class Sharing {
    static void register(XtrServer server) {
    }
}
