/*
 * Pairs the general status with endpoint data, which is null unless the status is Success.
 */
package api.sequencer

internal data class ApiResponse<T>(val generalApiResponse: GeneralApiResponse, val endpointDataResponse: T?)
