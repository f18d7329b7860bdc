package com.melbelia.inquiry.doctor.business

/**
 * Each state carries a distinct numeric code in intValue, so any code maps to a single entry.
 */
enum class CourseItemType(val intValue: Int) {
    HERITAGE_WITH_TEACHERS_UNDER_REVIEW(4034),  //传承课审核中
    HERITAGE_WITH_TEACHERS_DETAILS_DIRECTORY_UNDER_REVIEW(4044),  //传承带教详情目录审核中
    COURSE_CATALOG(4045),  //课程目录
    CHECKING(4051), //审核中
    CHECK_FAIL(4052), //审核失败
    SIGNING(4053),  //点击签约
    PROGRESSING(4054),  //进行中（暂无）
    FINISHED(4055), //已结束（待结算）
    CHECK_SUCCESS(4056),    //审核成功（开课）
    CATALOG(4057),  //目录
}
