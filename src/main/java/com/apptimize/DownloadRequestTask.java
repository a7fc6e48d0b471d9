package com.apptimize;

class DownloadRequestTask extends NamedRunnable {
    DownloadRequestTask(final UrlRequest urlRequest) {
        this.urlRequest = urlRequest;
    }
    final UrlRequest urlRequest;
    
    @Override
    public void run() {
        this.urlRequest.wrapper.downloader.client.download(this.urlRequest.url, new DownloadCallback(this));
    }
}
