/*
 * Tells whether a subject id is retail by checking, in the cached tree only, whether the subject's
 * name starts with "新初". An id that is not cached gives false, and no fetch is started.
 */
package edu.evbetra.subject.internal;

import android.content.Context;

import edu.evbetra.subject.SubjectNode;
import edu.evbetra.subject.SubjectRepocitory;

public class RetailPredicate {
    private final Context context;
    private final SubjectRepocitory subjectRepocitory;

    public RetailPredicate(Context context, SubjectRepocitory subjectRepocitory) {
        this.context = context;
        this.subjectRepocitory = subjectRepocitory;
    }


    public boolean test(Long subjectId) {
        SubjectNode node = subjectRepocitory.getNode(subjectId);
        boolean current = false;
        current = node != null?  node.getName().startsWith("新初") : current;
        return current;
    }
}
