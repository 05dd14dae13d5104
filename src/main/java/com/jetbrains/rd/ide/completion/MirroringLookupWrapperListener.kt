/*
 * Copies lookup events onto a target LookupWrapper. Each callback returns early when its EventMask
 * flag is set and otherwise applies the same change to the target. Every change runs under the
 * client id that was current when this listener was constructed, and the previous client id is
 * restored afterwards, so the listener has to be created in the owner's context.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.ClientIdService

class MirroringLookupWrapperListener(private val lookupWrapper: LookupWrapper, private val eventMask: LookupWrapperListener.EventMask, wrapper: LookupWrapper): LookupWrapperListener {
    /**
     * Captured once at construction; later calls do not look at the id current at event time.
     */
    private val ownerId = ClientId.current

    override fun prefixChanged(prefix: String) {
        if (eventMask.ignorePrefixChange) return
        runWithOwnerClientId { lookupWrapper.prefix = prefix }
    }

    override fun selectedIndexChanged(index: Int) {
        if (eventMask.ignoreSelectedIndexChange) return
        runWithOwnerClientId { lookupWrapper.selectedIndex = index }
    }

    override fun focusDegreeChanged(lookupFocusDegree: LookupFocusDegree) {
        if (eventMask.ignoreFocusDegreeChange) return
        runWithOwnerClientId { lookupWrapper.lookupFocusDegree = lookupFocusDegree }
    }

    override fun visibleItemsChanged(items: List<LookupElement>, itemCount: Int) {
        if (eventMask.ignoreVisibleItemsChange) return
        runWithOwnerClientId {
            val setVisibleTaskState = lookupWrapper.setVisibleItemsAsync(items, itemCount)
            setVisibleTaskState.onSuccess { lookupWrapper.setVisibleItemsAsync(items, itemCount) }
        }
    }

    override fun hidden() {
        if (eventMask.ignoreHiding) return
        runWithOwnerClientId { lookupWrapper.hide() }
    }

    override fun shown() {
        if (eventMask.ignoreShowing) return
        runWithOwnerClientId { lookupWrapper.show() }
    }

    private inline fun runWithOwnerClientId(task: () -> Unit) {
        val clientIdService = ClientIdService.tryGetInstance()

        // without a ClientIdService the task runs in the current context
        if (clientIdService == null) {
            task()
            return
        }

        // An owner id the service rejects is traced and replaced by a null client id, and the task
        // still runs.
        val clientIdValue: String?

        if (!clientIdService.isValid(ownerId)) {
            val clientIdLogger = ClientId.clientIdLogger
            if (clientIdLogger.isTraceEnabled) {
                clientIdLogger.trace("" + ownerId + "" + Throwable().fillInStackTrace())
            }
            clientIdValue = null
        } else clientIdValue = ownerId?.value

        // Saved so the caller's client id comes back after the task.
        val previous = clientIdService.clientIdValue

        try {
            clientIdService.clientIdValue = clientIdValue
            task()
        } finally {
            // Restored in finally, so an exception thrown by the task still leaves the caller's id
            // in place.
            clientIdService.clientIdValue = previous
        }
    }
}
