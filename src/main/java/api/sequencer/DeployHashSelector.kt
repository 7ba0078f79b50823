/*
 * Returns the deploy hash of a successful general API response, possibly null.
 */
package api.sequencer

object DeployHashSelector : Function1<GeneralApiResponse.Success, String?> {

    override fun invoke(it: GeneralApiResponse.Success): String? {
        return it.deployHash
    }

}
