/*
 * Pairs a nullable name with a nullable float list; both default to null.
 */
package de.zalnenia.model

data class OscFirebaseDataModel(var oscName: String? = null, var mdata: ArrayList<Float>? = null)
