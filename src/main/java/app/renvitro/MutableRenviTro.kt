/*
 * Adds single and bulk parameter setters to the LinkInfo contract.
 */
package app.renvitro

interface MutableRenviTro : LinkInfo {
    fun setParam(key: String, value: String?)
    fun setParams(params: Map<String, List<String>>)
}
