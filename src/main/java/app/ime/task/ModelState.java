/*
 * Strip mode that wraps one candidate bar model given at construction.
 */
package app.ime.task;

import app.ime.CandidateBarModel;

public final class ModelState extends StripMode {
    public final CandidateBarModel model;

    public ModelState(CandidateBarModel model) {
        super();
        this.model = model;
    }
}
