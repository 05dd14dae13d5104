// Stand-in for the IDE platform's client ids: the client a piece of work runs for, held per thread by a process-wide service.
package com.intellij.codeWithMe

import com.intellij.openapi.diagnostic.Logger

data class ClientId(val value: String) {
  companion object {
    val clientIdLogger: Logger = Logger.getInstance(ClientId::class.java)

    val current: ClientId? get() = ClientIdService.tryGetInstance()?.clientIdValue?.let { ClientId(it) }
  }
}

class ClientIdService {
  private val value = ThreadLocal<String?>()

  var clientIdValue: String?
    get() = value.get()
    set(newValue) = value.set(newValue)

  fun isValid(clientId: ClientId?): Boolean = clientId != null

  companion object {
    private val instance = ClientIdService()

    fun tryGetInstance(): ClientIdService? = instance
  }
}
