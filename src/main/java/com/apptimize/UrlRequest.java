/*
 * Three plain holders whose final fields are set once: a request points to its RequestSet, which
 * points to its Downloader, which holds the HttpRequestClient, so the client is reached as
 * requestSet.downloader.client.
 */
package com.apptimize;

// A file download that DownloadRequestTask runs: its URL, and the request set of the downloader that
// queued it, whose HTTP client fetches it. Nothing in the library queues one yet.
class UrlRequest {
    final String url;
    final RequestSet requestSet;

    UrlRequest(RequestSet requestSet, String url) {
        this.requestSet = requestSet;
        this.url = url;
    }

    // The requests a downloader queued together.
    static class RequestSet {
        final Downloader downloader;

        RequestSet(Downloader downloader) {
            this.downloader = downloader;
        }
    }

    // The downloader the request set belongs to, with the HTTP client that fetches its files.
    static class Downloader {
        final HttpRequestClient client;

        Downloader(HttpRequestClient client) {
            this.client = client;
        }
    }
}
