/*
 * Holds the record layout version and hands it to code in the same package.
 */
package com.b.util;

final class Protocol {
    /**
     * Version of the record layout, written first in each KeyValueRecord.
     */
    private static final int VERSION = 1;

    static int getVersion() {
        return VERSION;
    }
}
