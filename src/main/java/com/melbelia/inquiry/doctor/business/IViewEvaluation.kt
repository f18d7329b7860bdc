/*
 * Adds no members to IEvaluations and only gives implementers a distinct type.
 */
package com.melbelia.inquiry.doctor.business

interface IViewEvaluation: IEvaluations{

}
