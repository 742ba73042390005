/*
 * Reads files packaged with the program through this class's own class loader. Names are
 * classpath-relative and take no leading slash.
 */
package com.telbevo.ldk.util;

import java.io.InputStream;

public class ServiceUtil {

    /**
     * Opens the named file from the classpath; null when there is none.
     */
    public static InputStream getInputStream(String name) {
        return ServiceUtil.class.getClassLoader().getResourceAsStream(name);
    }
}
