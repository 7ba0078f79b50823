/*
 * Function object that picks the user menu hash from a successful response.
 */
package api.sequencer

internal object SecondarySelector : (GeneralApiResponse.Success) -> String? {
    override fun invoke(generalApiResponseSuccess: GeneralApiResponse.Success): String? =
        generalApiResponseSuccess.userMenuApiHash
}
