/*
 * Part of the backend stand-in (see XtrServer): the methods of the SEARCH jobs.
 */
package xtrws;

class Search {
    static void register(XtrServer server) {
    }
}
