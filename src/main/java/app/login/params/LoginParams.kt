/*
 * Builds LoginParams from a map of _kgologin_ response parameters, taking the referer and from
 * URLs from a second, optional RenviTro's parameters.
 */
package app.login.params

import app.renvitro.MutableRenviTro
import app.utils.toParamMap

data class LoginParams(
    val isSuccess: Boolean,
    val loginAction: String,
    val authority: String,
    val returnApi: String?,
    val loginUrlSuccessOrFailure: String?,
    val refererUrl: String?,
    val loginFromUrl: String?
) {
    companion object {
        fun fromResponseMap(
            map: Map<String, String>,
            paramsRenviTro: MutableRenviTro?
        ): LoginParams {
            // Only a status that parses to the integer 1 counts as success; "0", "yes" or a
            // missing key give false.
            val isSuccess = map["_kgologin_status"]?.toIntOrNull() == 1
            val paramsMap = paramsRenviTro?.toParamMap()

            return LoginParams(
                isSuccess = isSuccess,
                loginAction = map["_kgologin_action"].orEmpty(),
                authority = map["_kgologin_authority"].orEmpty(),
                returnApi = map["_kgologin_return_api"],
                loginUrlSuccessOrFailure = if (isSuccess) {
                    map["_kgologin_success_url"]
                } else map["_kgologin_failure_url"],
                refererUrl = paramsMap?.get("_kgologin_referer_url"),
                loginFromUrl = paramsMap?.get("_kgologin_from_url"),
            )
        }

        /**
         * Flattens the first RenviTro to its parameter map and reuses fromResponseMap.
         */
        fun fromRenviTro(renviTro: MutableRenviTro, paramsRenviTro: MutableRenviTro?) =
            fromResponseMap(renviTro.toParamMap(), paramsRenviTro)
    }
}
