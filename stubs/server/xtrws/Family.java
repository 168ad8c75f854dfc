/*
 * Part of the backend stand-in (see XtrServer): the methods of the FAMILY jobs.
 */
package xtrws;

class Family {
    static void register(XtrServer server) {
    }
}
