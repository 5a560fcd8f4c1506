package de.mideno.isbs.reiser.swing.worker;

import de.stefanreiser.swing.worker.Cancelable;
import de.tu_bs.isbs.util.io.print.Loggable;
import de.mideno.isbs.netbeans.modules.util.io.Logger;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingWorker;

public abstract class AbstractNetbeansWorker extends SwingWorker<WorkerResult, Object> implements Cancelable{
  
  public static final String CANCELED_MESSAGE = "Abgebrochen.";
  
  
  protected Loggable logger = Logger.getSystemLogger();
  
  /**
   * Verhindert spaetere Initialisierung des OutputWriters in
   * doInBackground(), weil vorher bereits (z.B. von Konstruktor) gesetzt
   */
  private boolean io_Initialized = false;

  
  /** Wahr, wenn der Background-Thread vom Benutzer canceled wurde. */
  private volatile boolean whishesToCancel = false;
  
  
  /**
   * Calling this before the worker starts marks IO as initialized, so doInBackground skips
   * setupIO.
   */
  protected final void setLogger(Loggable logger){
    this.logger = logger;
    io_Initialized = true;
  }
  
  
  
  // Override me
  // Set And Than Cache Logger
  protected abstract void setupIO();
  
  
  

  // Sichert das finale Schliessen des Outputfensters.
  @Override protected final void done() { super.done(); logger.close(); }

  
  
  
  /**
   * The worker always returns a WorkerResult and never throws. Any Exception from job, including a
   * WorkerResultCanceled thrown by the cancel check, ends up as an UNEXPECTED_ERROR result unless
   * job catches it itself.
   */
  @Override protected final WorkerResult doInBackground() {
    
    // Ruft hier einmalig IO-Setup auf, wenn IO noch nicht
    // initialisiert.
    if(!io_Initialized) {
      // setupIO runs synchronously on the event dispatch thread, so the logger it sets is in place
      // before job starts. If setupIO fails or the wait is interrupted, the error is only printed
      // and job still runs with the logger as it currently is.
      try {
        EventQueue.invokeAndWait(new Runnable() {
          @Override public void run() { setupIO(); }
        });
      } catch (InterruptedException ex) { System.err.println(ex);
      } catch (InvocationTargetException ex) { System.err.println(ex);}
    }
    
  
    try {
      return job();
    } catch (Exception ex) {
      return new WorkerResult.WorkerResultUnexpectedError(ex);
    }
  }
  

  
  
  // Wird von doInBackground() ausgefuehrt
  protected abstract WorkerResult job();
  

  // Implementierungen rufen in job() regelmaessig 'ifCanceled_throwWorkerResultCanceled()' auf
  public final void cancel() { whishesToCancel = true; }
  /**
   * Only this worker's own flag is reported here. It is independent of SwingWorker.cancel(boolean)
   * and isCancelled.
   */
  @Override public boolean hasReceivedCancelCommand(){ return whishesToCancel; }
  /**
   * Cancellation is cooperative: job has to call this regularly, and the flag has no effect
   * between those calls.
   */
  protected final void ifCanceled_throwWorkerResultCanceled() throws WorkerResult.WorkerResultCanceled {
    if (hasReceivedCancelCommand()){
      logger.err().println(CANCELED_MESSAGE);
      throw new WorkerResult.WorkerResultCanceled();
    }
  }
  
  
  
  
}
