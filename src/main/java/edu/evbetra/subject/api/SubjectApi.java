/*
 * Retrofit endpoint that fetches the subject list for a role; the role string fills the path
 * segment and the map becomes query parameters.
 */
package edu.evbetra.subject.api;

import edu.evbetra.student.http.NetworkObservable;
import edu.evbetra.subject.api.output.YjSubjectOutput;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface SubjectApi {

    @GET("{role}/yj_subjects/")
    NetworkObservable<YjSubjectOutput> getSubject(
            @Path("role") String role,
                                                  @QueryMap Map<String, String> stringMap);

}
