// Stand-in for the host application's background task.
package evlerel.widgets;

import evlerel.EvleRel;
import evlerel.viewer.ImgwConstants;

import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * execute() runs abstractOperation() off the event thread, then doFinalOperation() on it. When
 * abstractOperation() throws, its message is shown in an error dialog first.
 */
public abstract class AbstractTask extends SwingWorker<Void, Void> {

  protected final EvleRel gui;
  protected final ImgwConstants po;

  public AbstractTask(EvleRel gui, ImgwConstants po) {
    this.gui = gui;
    this.po = po;
  }

  /** Whether the host shows the task's progress as indeterminate. */
  public abstract boolean getIndeterminate();

  public abstract void abstractOperation() throws Exception;

  public abstract void doFinalOperation();

  @Override
  protected Void doInBackground() throws Exception {
    abstractOperation();
    return null;
  }

  @Override
  protected void done() {
    try {
      get();
    } catch (InterruptedException | ExecutionException e) {
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      Object[] options = {po.getConstant("_STR_OK")};
      JOptionPane.showOptionDialog(gui, cause.getMessage(), po.getConstant("_STR_ERROR"),
          JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
    }
    doFinalOperation();
  }
}
