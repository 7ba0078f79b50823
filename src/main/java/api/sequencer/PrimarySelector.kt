/*
 * Function object that picks the navigation menu hash from a successful response.
 */
package api.sequencer

internal object PrimarySelector : (GeneralApiResponse.Success) -> String? {
    override fun invoke(generalApiResponseSuccess: GeneralApiResponse.Success): String? =
        generalApiResponseSuccess.navigationMenuApiHash
}
