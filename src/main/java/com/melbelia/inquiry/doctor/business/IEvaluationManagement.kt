/*
 * Adds no members and only marks a type as an IEvaluations.
 */
package com.melbelia.inquiry.doctor.business

interface IEvaluationManagement : IEvaluations {
}
