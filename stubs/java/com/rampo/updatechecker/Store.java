/*
 * Stand-in for the app store's listing (a server that is not rebuilt here). Its listing for any
 * package is the version named by the system property "updatechecker.store.version", and the
 * installed version when that is unset. Own code.
 */
package com.rampo.updatechecker;

class Store {
    static final String VERSION_PROPERTY = "updatechecker.store.version";

    /**
     * The version the store lists for the app, whatever its package.
     */
    static String listedVersion(String installedVersion) {
        return System.getProperty(VERSION_PROPERTY, installedVersion);
    }
}
