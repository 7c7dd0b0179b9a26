/*
 * Domain list from the server or bundled asset; may be null.
 */
package com.lorsato.eureka.domainwhitelist.http

data class PresetDomain(val domains: List<String>? = null)
