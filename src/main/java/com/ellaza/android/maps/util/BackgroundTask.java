/*
 * Runs a subclass's doInBackground on a shared pool of threads and reports completion or
 * cancellation back on the main thread. execute stores the params in the worker callable and
 * submits the TaskFuture. When the future completes, TaskFuture posts a message to the shared
 * handler, which marks the task FINISHED or calls onCancelled. execute throws unless the status is
 * still PENDING.
 */
package com.ellaza.android.maps.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundTask<Params, Progress, Result>
{
  private static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue();

  private static final ThreadFactory threadFactory = new TaskThreadFactory();

  /**
   * Core and maximum size are both 5 with an unbounded queue, so at most five tasks run at once
   * and further tasks wait in workQueue instead of being rejected.
   */
  private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 10L, TimeUnit.SECONDS, workQueue, threadFactory);
  private final WorkerCallable<Params, Result> worker;
  private final FutureTask<Result> future;
  private volatile Status status = Status.PENDING;

  /**
   * Bound to the main Looper, whichever thread first loads the class.
   */
  static final Handler handler = new ResultHandler(Looper.getMainLooper());

  public BackgroundTask()
  {
    // The anonymous callable captures this instance, so its call runs this task's doInBackground
    // with the params set later by execute.
    final BackgroundTask<Params, Progress, Result> task = this;
    this.worker = new WorkerCallable<Params, Result>()
    {
      public Result call()
      {
        Result result = null;
        try {
          android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
          result = task.doInBackground(this.params);
        }
        catch (Exception exception) {
          exception.printStackTrace();
        }
        return result;
      }
    };
    this.future = new TaskFuture(task, this.worker);
  }

  protected static void onProgressUpdate()
  {
  }

  protected void onCancelled()
  {
  }

  /**
   * Returns false if the future has already completed or been cancelled; a successful cancel makes
   * TaskFuture post code 3, so onCancelled runs on the main thread.
   */
  public final boolean cancel(boolean mayInterrupt)
  {
    boolean cancelled = false;
    try {
      // Passes mayInterrupt through, so a running worker is interrupted only when asked.
      cancelled = this.future.cancel(mayInterrupt);
    }
    catch (Exception exception)
    {
    }
    return cancelled;
  }

  protected abstract Result doInBackground(Params... params);

  public final BackgroundTask<Params, Progress, Result> execute(Params... params)
  {
    if (this.status != Status.PENDING)
      switch (this.status) {
      case RUNNING:
        throw new IllegalStateException("Cannot execute task: the task is already running.");
      case FINISHED:
        throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
      }
    // Status leaves PENDING before submission, so a second execute call throws even while the
    // first run is queued.
    this.status = Status.RUNNING;
    // The params must be stored before the future is handed to the executor, because the worker
    // reads them when it runs.
    this.worker.params = params;
    executor.execute(this.future);
    return this;
  }

  public static enum Status
  {
    PENDING, RUNNING, FINISHED;

    public static Status[] allValues()
    {
      return values().clone();
    }
  }

  /**
   * Carries the owning task inside Message.obj, so the single static handler knows which instance
   * to update.
   */
  static class TaskResult<Data>
  {
    final Data[] data;
    final BackgroundTask task;

    TaskResult(BackgroundTask task, Data... data)
    {
      this.task = task;
      this.data = data;
    }
  }

  // Message codes: 1 = finished, 2 = progress, 3 = cancelled
  private static class ResultHandler extends Handler
  {
    ResultHandler(Looper looper)
    {
      super(looper);
    }

    public void handleMessage(Message message)
    {
      BackgroundTask.TaskResult taskResult = (BackgroundTask.TaskResult)message.obj;
      switch (message.what) {
      case 1:
        // FINISHED is set only here, on the main thread, after TaskFuture posts code 1.
        taskResult.task.status = BackgroundTask.Status.FINISHED;
        break;
      case 2:
        taskResult.task.onProgressUpdate();
        break;
      case 3:
        taskResult.task.onCancelled();
      }
    }
  }

  private static abstract class WorkerCallable<Params, Result>
    implements Callable<Result>
  {
    Params[] params;
  }
}
