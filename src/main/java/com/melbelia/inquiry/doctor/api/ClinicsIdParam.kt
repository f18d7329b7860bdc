/*
 * Carries one mutable, nullable id of any type, with no checks.
 */
package com.melbelia.inquiry.doctor.api

class ClinicsIdParam(var id: Any?)
