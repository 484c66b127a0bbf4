/*
 * Lists the five attachment-boundary styles a value can take.
 */
package cn.fenririx.confession.android.data

enum class AttachmentBoundaryStyle { DirectCommunicator, Avoidant, SlowWarm, ActionProof, Steady }
