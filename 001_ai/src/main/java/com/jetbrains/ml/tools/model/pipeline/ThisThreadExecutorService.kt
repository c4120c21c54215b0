/*
 * Lets CompletableFuture work run synchronously: each task finishes before execute returns, so
 * futures from supplyAsync are already complete.
 */
package com.jetbrains.ml.tools.model.pipeline

import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit

/**
 * Runs each task in the thread that submits it.
 */
class ThisThreadExecutorService : AbstractExecutorService() {
  /**
   * Volatile so that a shutdown from one thread is seen by isShutdown in others.
   */
  @Volatile
  private var shutdown = false

  override fun execute(command: Runnable) = command.run()

  override fun shutdown() {
    shutdown = true
  }

  override fun shutdownNow(): List<Runnable> {
    shutdown = true
    // Nothing is ever queued, so no tasks remain to return.
    return emptyList()
  }

  override fun isShutdown(): Boolean = shutdown

  /**
   * No task outlives the call that submitted it, so being shut down also means being terminated.
   */
  override fun isTerminated(): Boolean = shutdown

  override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean = true
}
