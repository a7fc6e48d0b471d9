package com.apptimize;

/** Supplies a database handle on demand.
 */
public interface Supplier {
    /**
     * @return the DatabaseHandle that this object supplies.
     */
    DatabaseHandle get();
}
