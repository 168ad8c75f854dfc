/*
 * Part of the backend stand-in (see XtrServer): the methods of the INFO and BACKGROUND jobs.
 */
package xtrws;

class Info {
    static void register(XtrServer server) {
    }
}
