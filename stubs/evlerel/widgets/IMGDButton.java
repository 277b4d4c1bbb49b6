// Stand-in for the host application's button: a JButton with a tool tip.
package evlerel.widgets;

import javax.swing.JButton;

public class IMGDButton extends JButton {

  private static final long serialVersionUID = 1L;

  public IMGDButton(String text, String toolTip) {
    super(text);
    setToolTipText(toolTip);
  }
}
