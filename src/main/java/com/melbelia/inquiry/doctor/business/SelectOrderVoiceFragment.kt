/*
 * A concrete order-selection fragment that adds ISelectOrderVoice to SelectOrderFragment.
 */
package com.melbelia.inquiry.doctor.business

class SelectOrderVoiceFragment : SelectOrderFragment(), ISelectOrderVoice
