/*
 * Checks whether a string, upper-cased first, is 15 digits or 17 digits followed by a digit or X,
 * so a lowercase x also passes.
 */
package com.lorsato.utils.common

object RegexCheckUtil {
    /**
     * 验证身份证号码
     *
     * @param idCard 居民身份证号码15位或18位，最后一位可能是数字或X
     * @return 验证成功返回true，验证失败返回false
     */
    @JvmStatic
    fun isLegalIdCard(idCard: String): Boolean {
        val regex = Regex("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)")
        return regex.matches(idCard.uppercase())
    }
}
