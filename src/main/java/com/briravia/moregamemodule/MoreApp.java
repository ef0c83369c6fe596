/*
 * Holds one app entry that Moshi fills from the downloaded JSON list.
 */
package com.briravia.moregamemodule;

public class MoreApp {
    String title;
    /**
     * Used as a package name, compared with this app's and used in store links.
     */
    String linkDownload;
    String image;
}
