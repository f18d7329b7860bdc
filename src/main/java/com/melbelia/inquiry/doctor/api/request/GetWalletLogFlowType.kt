/*
 * Wallet flow types, each pairing an integer code with a display label; the helpers build income
 * filter options and map a label back to its type.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetWalletLogFlowType(val intValue: Int, val textValue: String) {
    WITHDRAWAL(1, "提现"),
    INQUIRY(2, "咨询"),
    REWARD(3, "打赏"),
    PREPARATION(4, "机构产品"),
    DRUG(5, "产品"),
    INHERITANCE(6, "跟师传承");

    companion object {

        /**
         * Puts 全部 first, then every label except withdrawal in declaration order, giving six
         * entries.
         */
        fun getIncomeTypeList(): List<String> {
            val list = mutableListOf<String>()

            list.add("全部")
            list.addAll(
                values()
                    .filter {
                        it != WITHDRAWAL
                    }
                    .map {
                        it.textValue
                    }
            )

            return list
        }

        /**
         * Matches on the exact label text, not the code, so 全部 returns null.
         */
        fun find(value: String): GetWalletLogFlowType? {
            return GetWalletLogFlowType.values().firstOrNull {
                it.textValue == value
            }
        }

    }
}
