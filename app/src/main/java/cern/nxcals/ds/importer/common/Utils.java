/*
 * Holds static helpers; its one helper builds thread factories whose threads are named from a
 * format pattern and are never daemon threads.
 */
package cern.nxcals.ds.importer.common;

import java.util.concurrent.ThreadFactory;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class Utils {

    private Utils() {
    }

    public static ThreadFactory createThreadFactory(String nameFormat) {
        return new BasicThreadFactory.Builder()
                .namingPattern(nameFormat)
                .daemon(false)
                .build();
    }
}
