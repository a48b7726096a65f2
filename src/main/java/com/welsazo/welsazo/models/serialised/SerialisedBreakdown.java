/*
 * Holds a breakdown's fault records and part records as two lists, both created empty so callers
 * can add to them directly.
 */
package com.welsazo.welsazo.models.serialised;

import com.welsazo.welsazo.models.Breakdown_Inspection_Fault;
import com.welsazo.welsazo.models.Part;

import java.util.ArrayList;

public class SerialisedBreakdown {
    public ArrayList<Breakdown_Inspection_Fault> faults = new ArrayList<>();
    public ArrayList<Part> parts = new ArrayList<>();
}
