/*
 * An abstract base type with no members or constructor parameters.
 */
package api.sequencer

abstract class ApiBase
