/*
 * Base for workers that pair a repository, a target id and a result handler. Subclasses implement
 * call, which reports a cached result to the handler and returns null when nothing is cached yet.
 */
package edu.evbetra.subject.internal;

import edu.evbetra.base.BaseComsumerHandler;
import edu.evbetra.subject.SubjectRepocitory;

public abstract class AbstractSubjectWorker<T>  implements SubjectWorker<T> {
    protected final SubjectRepocitory subjectRepocitory;
    protected final Long id;
    protected final BaseComsumerHandler<T> comsumerHandler;

    public AbstractSubjectWorker(SubjectRepocitory subjectRepocitory, Long id, BaseComsumerHandler<T> baseComsumerHandler) {
        this.subjectRepocitory = subjectRepocitory;
        this.id = id;
        this.comsumerHandler = baseComsumerHandler;
    }


    @Override
    public BaseComsumerHandler<T> getComsumerHandler() {
        return comsumerHandler;
    }
}
