/*
 * Maps each supported country to a view id, a dialing code and a flag drawable, with linear
 * lookups that return null when nothing matches.
 */
package com.drabenor.xyzx.ui.ecall.const_

import com.drabenor.xyzx.R

enum class Country(val id: Int, val code: Int, val icon: Int) {

    China(R.id.country_china, 86, R.drawable.register_flag_china),
    British(R.id.country_british, 44, R.drawable.register_flag_british),
    Germany(R.id.country_germany, 49, R.drawable.register_flag_germany),
    Japan(R.id.country_japan, 81, R.drawable.register_flag_japan),
    America(R.id.country_america, 1, R.drawable.register_flag_america);

    companion object {

        /**
         * Scans every entry and returns the first whose view id equals the argument.
         */
        fun valueOfId(id: Int): Country? {
            values().forEach {
                if (it.id == id) return it
            }
            return null
        }

        /**
         * Compares against the decimal form of the code, so "86" finds China, while "+86" or "086"
         * find nothing and return null.
         */
        fun valueOfPhoneCode(phoneCode: String): Country? {
            values().forEach {
                if (it.code.toString() == phoneCode) return it
            }
            return null
        }
    }

}
