/*
 * Contract for drawing history data into a chart builder's view, with a listener whose
 * onFinishedLoading implementations are called when the build ends.
 */
package nl.talnotec.privateapp.history.core;

public interface GraphDelegate {
    void build(nl.talnotec.privateapp.core.HistoryData data, boolean shouldAnimateAlways, FirebaseChartBuilder builder, GraphDelegateListener listener);

    /*
     Protocol for Callbacks
     */
    abstract class GraphDelegateListener {

        public abstract void onFinishedLoading();
    }

}
