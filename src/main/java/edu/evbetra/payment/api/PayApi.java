/*
 * requestPayInfo posts the given map as form-encoded fields to payment/materials and emits the
 * parsed PayInfo.
 */
package edu.evbetra.payment.api;

import edu.evbetra.payment.api.output.PayInfo;
import edu.evbetra.student.http.NetworkObservable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PayApi {
    @POST("payment/materials")
    @FormUrlEncoded
    NetworkObservable<PayInfo> requestPayInfo(@FieldMap Map<String, String> input);
}
