// Stands in for the platform's library: reports waiting for a match, first in first out.
package ihandy.lxt20.persist.cache;

public class RptWaitMap extends SubmitForRptMap {
    /**
     * Number of waiting reports.
     */
    public long deposit() {
        return count();
    }
}
