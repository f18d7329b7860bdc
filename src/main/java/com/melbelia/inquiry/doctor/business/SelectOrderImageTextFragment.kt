/*
 * A concrete order-selection fragment that adds ISelectOrderImageText to SelectOrderFragment.
 */
package com.melbelia.inquiry.doctor.business

class SelectOrderImageTextFragment : SelectOrderFragment(), ISelectOrderImageText
