package com.apptimize;

import java.util.List;

public interface ResultSource {
    List<Condition2> getPrimaryItems();
    List<Condition2> getFilters();
}
