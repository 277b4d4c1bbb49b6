// Stand-in for the host application: a plug-in that the host shows as a toolbar action.
package evlerel.core;

import javax.swing.ImageIcon;

public interface IMGDMainPlugin {

  ImageIcon getIcon();

  String getText();

  void onButtonsUpdate();

  void onGuiUpdate();

  void onExecute();
}
