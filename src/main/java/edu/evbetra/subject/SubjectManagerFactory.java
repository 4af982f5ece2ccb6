/*
 * Holds one process-wide SubjectManager that init builds once with double-checked locking. init
 * also registers SubjectApi with ApiFactory if absent, and get checks the instance with
 * requireNonNull and the message "init first", so init must run before get.
 */
package edu.evbetra.subject;

import android.content.Context;

import edu.evbetra.base.Objects;
import edu.evbetra.base.Role;
import edu.evbetra.student.http.ApiFactory;
import edu.evbetra.subject.api.SubjectApi;
import edu.evbetra.subject.internal.SubjectManagerImpl;

public abstract class SubjectManagerFactory {
            /**
             * volatile lets the unsynchronized first check in init and the read in get see a fully
             * constructed instance.
             */
            private static volatile SubjectManager subjectManager;

    private SubjectManagerFactory() {
    }

    public static SubjectManager get(){
        Objects.requireNonNull(subjectManager, "init first");
        return subjectManager;
    }

    public static void init(Context context, Role role){
        // Later calls are ignored, including calls passing a different role.
        if(subjectManager == null){
            synchronized (SubjectManagerFactory.class){
                if(subjectManager == null){
                    ApiFactory.registeIfAbsent(context, SubjectApi.class);
                    // The application context is kept, not the caller's context.
                    subjectManager = new SubjectManagerImpl(context.getApplicationContext(), role);
                }
            }
        }
    }
}
