/*
 * An empty marker interface whose shown subtype is IEvaluationManagement.
 */
package com.melbelia.inquiry.doctor.business

interface IEvaluations {
}
