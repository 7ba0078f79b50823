/*
 * An empty abstract generic base; no member uses the type parameter T.
 */
package api.sequencer

abstract class ParameterizedApiBase<T>
