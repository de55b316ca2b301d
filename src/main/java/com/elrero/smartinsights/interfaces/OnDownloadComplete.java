/*
 * No-argument callback, downloadFinished, that carries no result data.
 */
package com.elrero.smartinsights.interfaces;

public interface OnDownloadComplete {

    public void downloadFinished();
}
