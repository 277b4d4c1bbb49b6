// Stand-in for the host application: a plug-in that the host shows as a tab.
package evlerel.tabs;

import java.awt.Component;

import javax.swing.ImageIcon;

public interface IIMGDTabItem {

  Component getComponent();

  ImageIcon getIcon();

  String getText();

  boolean isClosable();

  void onButtonsUpdate();

  void onClose();

  void onGuiUpdate();

  void onOpen();

  void onWindowResize(int w, int h);

  boolean startClosed();
}
