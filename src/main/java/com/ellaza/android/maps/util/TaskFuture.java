/*
 * Wraps a BackgroundTask's callable and, when the computation ends, reports the outcome to
 * BackgroundTask's main-thread handler: code 3 after cancellation, otherwise code 1 with the
 * result. Other failures are rethrown as RuntimeException from done, on the thread that completed
 * the future.
 */
package com.ellaza.android.maps.util;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class TaskFuture extends FutureTask
{
  private BackgroundTask task;

  TaskFuture(BackgroundTask task, Callable callable)
  {
    super(callable);
    this.task = task;
  }

  protected void done()
  {
    Object result = null;
    try
    {
      // get does not block here, because done runs only once the future has completed.
      result = get();
    } catch (InterruptedException interruptedException) {
      // After an interruption the result stays null and code 1 is still posted.
      Log.w("MapletTaskEx", interruptedException);
    }
    catch (ExecutionException executionException) {
      throw new RuntimeException("An error occured while executing doInBackground()", executionException.getCause());
    }
    catch (CancellationException cancellationException)
    {
      BackgroundTask.handler.obtainMessage(3, new BackgroundTask.TaskResult(this.task, (Object[]) null)).sendToTarget();
      return;
    }
    catch (Throwable throwable) {
      throw new RuntimeException("An error occured while executing doInBackground()", throwable);
    }

    BackgroundTask.handler.obtainMessage(1, new BackgroundTask.TaskResult(this.task, new Object[] { result })).sendToTarget();
  }
}
