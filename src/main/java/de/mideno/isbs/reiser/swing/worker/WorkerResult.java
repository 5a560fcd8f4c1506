/*
 * Represents the outcome of a background job as a throwable value: a type code, a text and an
 * optional cause, with one subclass per outcome that fixes the code. Because it extends Exception,
 * a job can throw a cancel result as well as return one. getErrorMessage turns the result into
 * text, and showGUI displays the matching dialog on the event dispatch thread.
 */
package de.mideno.isbs.reiser.swing.worker;

import de.stefanreiser.swing.SwingUtils;

import java.awt.EventQueue;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;

public class WorkerResult extends Exception{

  public final int type;

  public final Throwable throwable;

  /**
   * Meaning depends on type: the shown text for cancel and success, but the dialog title or text
   * prefix for failure and unexpected error.
   */
  private final String message;

  public static final int CANCELED = 0;
  public static final int SUCCESSFUL = 1;
  public static final int NOT_SUCCESSFUL =2;
  public static final int UNEXPECTED_ERROR =3;


  public static final String DEFAULT_MESSAGE_SUCCESS = "Verarbeitung erfolgreich";
  public static final String DEFAULT_MESSAGE_CANCELED = "Abbruch durch Benutzer";
  public static final String DEFAULT_TITLE_FAILURE = "Fehler";
  public static final String DEFAULT_TITLE_UNEXPECTED_ERROR = "Unerwarteter Fehler";

  private WorkerResult( int type, String message, Throwable throwable ){
    this.type = type;
    this.message = message;
    this.throwable  = throwable;
  }

  public String getErrorMessage(){

    if (type == SUCCESSFUL) return "";
    if (type == CANCELED) return message;
    // Needs a non-null cause; a failure built from the text "disk full" gives "Fehler: disk full",
    // since the String constructor wraps that text in a new Exception.
    if (type == NOT_SUCCESSFUL) return message +": " + throwable.getLocalizedMessage();

    if (type == UNEXPECTED_ERROR){
      if (throwable != null){
        // Renders the full stack trace into a string so it can follow the title after a line
        // break.
        StringWriter strBuf = new StringWriter();
        PrintWriter p = new PrintWriter(strBuf);
        throwable.printStackTrace(p);
        p.flush();
        p.close();
        return message + ":\n" + strBuf.toString();
      }else return message;
    }

    return "Unerwarteter Fehler: Unbekannter Fehlertyp " +type+ ".\n"
               +" Bug in Klasse 'WorkerResult'? Programmierer suchen...";
  }


  /**
   * Success shows nothing; every other type queues its dialog with invokeLater, so the call
   * returns at once and may come from a worker thread.
   */
  public void showGUI(){

    if (type == SUCCESSFUL) return;

    EventQueue.invokeLater( new Runnable(){ @Override public void run(){

      if (type == CANCELED)
        JOptionPane.showMessageDialog( null, WorkerResult.this.message,
        "Abbruch", JOptionPane.INFORMATION_MESSAGE );

      else if(type== NOT_SUCCESSFUL)
        JOptionPane.showMessageDialog( null, SwingUtils.createMessagePane(throwable.getLocalizedMessage()),
        WorkerResult.this.message, JOptionPane.WARNING_MESSAGE );

      else if(type==UNEXPECTED_ERROR)
        if (throwable != null)
          SwingUtils.printStackTrace(message, throwable);
        else JOptionPane.showMessageDialog( null, WorkerResult.this.message,
               null, JOptionPane.ERROR_MESSAGE );
      else
        JOptionPane.showMessageDialog( null, SwingUtils.createMessagePane(
           "Unbekannter Fehlertyp: " +type+ ". Bug in Klasse WorkerResult? Programmierer suchen..." ),
          "Unerwarteter Fehler", JOptionPane.ERROR_MESSAGE );

    }});
  }


  public static class WorkerResultSuccess extends WorkerResult{
    public WorkerResultSuccess(String message){
      super(SUCCESSFUL, message, null);
    }
    public WorkerResultSuccess(){ this(DEFAULT_MESSAGE_SUCCESS); }
  }

  public static class WorkerResultFailure extends WorkerResult{
    public WorkerResultFailure(String title, Throwable throwable){
      super(NOT_SUCCESSFUL, title, throwable);
    }

    public WorkerResultFailure(Throwable throwable){ this(DEFAULT_TITLE_FAILURE, throwable); }
    public WorkerResultFailure(String message){this(DEFAULT_TITLE_FAILURE, new Exception(message));}
  }

  public static class WorkerResultCanceled extends WorkerResult{
    public WorkerResultCanceled(String message){ super(CANCELED, message, null); }
    public WorkerResultCanceled(){ this(DEFAULT_MESSAGE_CANCELED); }
  }

  public static class WorkerResultUnexpectedError extends WorkerResult{
    /**
     * With a null cause, showGUI and getErrorMessage fall back to the bare title.
     */
    public WorkerResultUnexpectedError(String title, Throwable throwable){
      super(UNEXPECTED_ERROR, title, throwable);
    }
    public WorkerResultUnexpectedError(Throwable throwable){
        this(DEFAULT_TITLE_UNEXPECTED_ERROR,throwable);
    }
  }

}
