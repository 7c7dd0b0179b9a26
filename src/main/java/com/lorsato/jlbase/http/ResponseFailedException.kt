/*
 * Failure raised for an unsuccessful HTTP status or an empty body.
 */
package com.lorsato.jlbase.http

class ResponseFailedException(message: String) : Exception(message)
