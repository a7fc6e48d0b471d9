/*
 * Adds nothing to CollectorVisitor beyond fixing its collector to a RolloutCollector.
 */
package com.apptimize;

// The walk of a config that collects what its rollouts set.
class RolloutVisitor extends CollectorVisitor {
    RolloutVisitor(RolloutCollector collector) {
        super(collector);
    }
}
