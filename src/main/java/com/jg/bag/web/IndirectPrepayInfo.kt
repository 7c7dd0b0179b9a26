/*
 * Optional mini-program id and path; both default to null.
 */
package com.jg.bag.web

class IndirectPrepayInfo(
    val miniProgramId: String? = null,
    val path: String? = null
)
