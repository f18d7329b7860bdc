/*
 * Marks a clinic list as the bound-clinic variant without adding members.
 */
package com.melbelia.inquiry.doctor.business

interface IBoundClinic : IClinics
