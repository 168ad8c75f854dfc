/*
 * Part of the backend stand-in (see XtrServer): the methods of the VITALS jobs.
 */
package xtrws;

class Vitals {
    static void register(XtrServer server) {
    }
}
