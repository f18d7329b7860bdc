package com.melbelia.inquiry.doctor.business

/**
 * 课程类型
 */
enum class CoursesType (val intValue: Int) {

    /**
     * 名老中医带教
     */
    HERITAGE_WITH_TEACHERS(3334),

    /**
     * 名老中医带教详情录
     */
    HERITAGE_WITH_TEACHERS_DETAILS_DIRECTORY(3335),

    /**
     * 全部
     */
    All(0),

    /**
     * 审核中
     */
    CHECKING(1),

    /**
     * 未通过
     */
    CHECK_FAIL(2),

    /**
     * 待报名
     */
    SIGNING(3),

    /**
     * 进行中
     */
    PROGRESSING(4),

    /**
     * 已结束
     */
    FINISHED(5),

    /**
     * 已通过
     */
    CHECK_SUCCESS(6),

    /**
     * 目录
     */
    CATALOG(7)

}
