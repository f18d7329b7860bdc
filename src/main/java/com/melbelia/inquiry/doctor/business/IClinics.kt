/*
 * An empty marker interface with no members that IMyClinic extends.
 */
package com.melbelia.inquiry.doctor.business

interface IClinics
