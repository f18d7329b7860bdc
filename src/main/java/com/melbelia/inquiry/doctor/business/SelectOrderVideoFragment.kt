/*
 * A concrete order-selection fragment that adds ISelectOrderVideo to SelectOrderFragment.
 */
package com.melbelia.inquiry.doctor.business

class SelectOrderVideoFragment : SelectOrderFragment(), ISelectOrderVideo
