/*
 * A subclass of BaseHistoryData in this package that adds no behaviour of its own.
 */
package nl.talnotec.privateapp.history.core;

import nl.talnotec.privateapp.core.BaseHistoryData;

public class HistoryData extends BaseHistoryData {
    public HistoryData(){
        super();

    }
}
