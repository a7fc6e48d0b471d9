/*
 * Runnable that starts a download of the request's URL through the client reached via its request
 * set's downloader, passing a DownloadCallback bound to this task.
 */
package com.apptimize;

class DownloadRequestTask extends NamedRunnable {
    DownloadRequestTask(final UrlRequest urlRequest) {
        this.urlRequest = urlRequest;
    }
    final UrlRequest urlRequest;
    
    @Override
    public void run() {
        this.urlRequest.requestSet.downloader.client.download(this.urlRequest.url, new DownloadCallback(this));
    }
}
