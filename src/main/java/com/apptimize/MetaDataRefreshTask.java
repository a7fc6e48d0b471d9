/*
 * Runnable that stores a parsed response, URL hash, etag and force flag, and later passes them
 * unchanged to the experiment manager's refresh method. That call is moved onto whatever thread
 * runs the task.
 */
package com.apptimize;

class MetaDataRefreshTask extends NamedRunnable {
    MetaDataRefreshTask(final ExperimentManager experimentManager, final ResponseParser metaData, final String urlHash, final String etag, final boolean force) {
        this.experimentManager = experimentManager;
        this.metaData = metaData;
        this.urlHash = urlHash;
        this.etag = etag;
        this.force = force;
    }
    final ExperimentManager experimentManager;
    final ResponseParser metaData;
    final String urlHash;
    final String etag;
    final boolean force;
    
    @Override
    public void run() {
        this.experimentManager.refresh(this.metaData, this.urlHash, this.etag, this.force);
    }
}
