/*
 * Retrofit declaration of the doctor-comment endpoint. A paged body is posted with the caller's
 * token in the Access-Token header, and an RxJava Observable emits the wrapped list of comments.
 */
package com.melbelia.inquiry.doctor.api;

import com.melbelia.inquiry.doctor.api.response.ConsultCommentCenterListDto;
import com.library.body.PageBody;
import com.library.http.JsonResult;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public interface NewApi {

    /**
     * 分页查询医生收到的评价列表
     *
     * @return {@link ConsultCommentCenterListDto}
     */
    @POST("/api/consultComment/getDoctorCommentList")
    Observable<JsonResult<List<ConsultCommentCenterListDto>>> getZixunCommentList(@Body PageBody body, @Header("Access-Token") String token);
}
