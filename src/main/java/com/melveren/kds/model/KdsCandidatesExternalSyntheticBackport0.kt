/*
 * Declares an empty class with no members or behaviour.
 */
package com.melveren.kds.model

class KdsCandidatesExternalSyntheticBackport0
