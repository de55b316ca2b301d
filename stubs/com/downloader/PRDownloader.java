// Stand-in for PRDownloader: the app starts no download through it (videos come through
// DownloadVideoTask), so there is never a request to cancel.
package com.downloader;

public class PRDownloader {

    public static void cancelAll() {
    }
}
