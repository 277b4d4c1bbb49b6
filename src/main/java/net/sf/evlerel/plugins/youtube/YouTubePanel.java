/*
 * Builds a Swing panel for a YouTube account: a credentials box and an upload form sit on the left
 * of a split pane, and a table of the account's videos sits on the right, with a popup menu to
 * delete or watch one. Each button or menu action packs its inputs into an Object[] and starts a
 * YtTask.YouTubeTask for the matching YouTubeAction, with the main frame as listener. populateList
 * is where a fetched video list comes in. It fills the table, keeps the list in the same order as
 * the table rows, and switches the panel to the logged-in state that enables the upload form.
 */
package net.sf.evlerel.plugins.youtube;

import evlerel.DissolverProps;
import evlerel.EvleRel;
import evlerel.core.AppContext;
import evlerel.utils.filechooser.FileChooser;
import evlerel.viewer.ImgwConstants;
import evlerel.widgets.AbstractTask;
import evlerel.widgets.IMGDButton;

import java.awt.Button;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class YouTubePanel extends JPanel {

  /**
   * Becomes true only in populateList and false only in the logout branch; clearForm reads it to
   * enable or disable the upload controls.
   */
  private boolean isLogged = false;
  /**
   * Videos in table row order, so a selected row index picks the matching entry; set only by
   * populateList and emptied on logout.
   */
  private List<YouTubeVideo> list;
  /**
   * Maps each category label shown in the combo box to the term sent with an upload; as a TreeMap
   * it yields the labels in alphabetical order.
   */
  private static Map<String, String> valuesCat = new TreeMap<String, String>();
  private static final Log aLog = LogFactory.getLog(YouTubePanel.class);
  private static final long serialVersionUID = 1L;

  /**
   * Tells the task which operation to run; the Object[] passed with it carries that operation's
   * arguments by position.
   */
  public enum YouTubeAction {

    LOGIN, UPLOAD, LIST, DELETE
  }
  final JTextField userTextField = new JTextField();
  final JTextField passwdTextField = new JPasswordField();
  final JTextField descTextField = new JTextField();
  final JTextField tagsTextField = new JTextField();
  final JTextField fileTextField = new JTextField();
  final JComboBox categoryCombobox = new JComboBox();
  final JTextField titleTextField = new JTextField();
  JCheckBox cbPrivate = null;
  private IMGDButton browseBtn = null;
  private Button saveBtn = null;
  private Button loginBtn = null;
  protected JPopupMenu popupMenu = null;
  private JTable table;
  private DefaultTableModel tableModel;

  static {
    // Where the label and the term differ, a lookup must use the label as key.
    valuesCat.put("Film & Animation", "Film");
    valuesCat.put("Autos & Vehicles", "Autos");
    valuesCat.put("Music", "Music");
    valuesCat.put("Pets & Animals", "Animals");
    valuesCat.put("Sports", "Sports");
    valuesCat.put("Short Movies", "Shortmov");
    valuesCat.put("Travel & Events", "Travel");
    valuesCat.put("Gaming", "Games");
    valuesCat.put("Videoblogging", "Videoblog");
    valuesCat.put("People & Blogs", "People");
    valuesCat.put("Comedy", "Comedy");
    valuesCat.put("Entertainment", "Entertainment");
    valuesCat.put("News & Politics", "News");
    valuesCat.put("Howto & Style", "Howto");
    valuesCat.put("Education", "Education");
    valuesCat.put("Science & Technology", "Tech");
    valuesCat.put("Nonprofits & Activism", "Nonprofit");
    valuesCat.put("Movies", "Movies");
  }

  /**
   * Column 0 holds the thumbnail icon under a blank header and column 1 the title; the model
   * starts with no rows.
   */
  private static YoutubeTableModel getDefaultTableModel() {
    String[] cols = {"", "My Videos"};
    return new YoutubeTableModel(new Object[0][], cols);
  }

  public YouTubePanel() {
    initComponents();
  }

  private void initComponents() {
    setLayout(new GridLayout());

    JPanel pan1 = new JPanel(new GridLayout(2, 1));

    ImgwConstants constants = ImgwConstants.getInstance();
    cbPrivate = new JCheckBox(constants.getConstant("_STR_PRIVATE"));
    JLabel userLabel = new JLabel("YouTube " + constants.getConstant("_STR_PROXY_USER"));
    userLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    JLabel passwdLabel = new JLabel("YouTube " + constants.getConstant("_STR_PROXY_PASSWD"));
    passwdLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    JLabel descLabel = new JLabel(constants.getConstant("_STR_DESCRIPTION"));
    descLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    JLabel tagsLabel = new JLabel(constants.getConstant("_STR_TAGS"));
    tagsLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    JLabel catLabel = new JLabel(constants.getConstant("_STR_CATEGORY"));
    catLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    JLabel titleLabel = new JLabel(constants.getConstant("_STR_TITLE"));
    titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    fileTextField.setEditable(false);
    JLabel fileLabel = new JLabel(constants.getConstant("_STR_FILE"));
    fileLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    browseBtn = new IMGDButton(constants.getConstant("_STR_BROWSE"), constants.getConstant("_STR_BROWSE"));

    browseBtn.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // When a file is chosen, its full path is rebuilt from the parent directory and the name
        // and shown in the read-only field.
        File f = new FileChooser().chooseImage("c:\\", false, true, false);
        if (f != null) {
          String fn = f.getParent() + File.separator + f.getName();
          fileTextField.setText(fn);
        }
      }
    });

    tableModel = getDefaultTableModel();
    table = new JTable(tableModel);
    table.setSize(300, 200);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.setDropMode(DropMode.INSERT_ROWS);
    table.setVisible(true);
    JPanel form = new JPanel();

    form.setLayout(new MigLayout());
    form.setBorder(BorderFactory.createTitledBorder("Upload a new video"));
    form.setSize(400, 200);

    JPanel cred = new JPanel();
    cred.setLayout(new MigLayout());
    cred.setBorder(BorderFactory.createTitledBorder("Youtube Credentials"));
    cred.setSize(400, 150);

    form.add(fileLabel);
    form.add(fileTextField, "w 250!");
    form.add(browseBtn, "w 100!, wrap");
    form.add(titleLabel);
    form.add(titleTextField, "span, grow");
    form.add(descLabel);
    form.add(descTextField, "span, grow");
    form.add(tagsLabel);
    form.add(tagsTextField, "wrap, grow");
    form.add(catLabel);
    form.add(categoryCombobox, "wrap, grow");
    form.add(cbPrivate, "wrap, grow");

    cred.add(userLabel);
    cred.add(userTextField, "w 250!, wrap");
    cred.add(passwdLabel, "gap unrelated");
    passwdTextField.setSize(70, 10);
    cred.add(passwdTextField, "w 250!, wrap");
    saveBtn = new Button(constants.getConstant("_STR_SAVE"));
    form.add(saveBtn);
    loginBtn = new Button(constants.getConstant("Login"));
    cred.add(loginBtn);

    JPanel tablePanel = new JPanel();
    tablePanel.setSize(300, 400);
    tablePanel.setBorder(BorderFactory.createTitledBorder("Youtube Entries"));
    tablePanel.setBorder(new EtchedBorder());

    JScrollPane scroller = new JScrollPane(table);
    scroller.setSize(table.getWidth(), table.getHeight());
    scroller.setWheelScrollingEnabled(true);
    tablePanel.add(scroller);
    pan1.add(cred);
    pan1.add(form);
    // Must run before clearForm at the end of this method, because clearForm selects index 0,
    // which needs at least one item in the combo box.
    populateComboCategory();

    final JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pan1, scroller);
    sp.setOneTouchExpandable(true);
    sp.setDividerLocation(150);
    // Keeps the left panel's width equal to the divider position whenever the divider moves.
    sp.addPropertyChangeListener(new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        if (JSplitPane.DIVIDER_LOCATION_PROPERTY.equalsIgnoreCase(evt.getPropertyName())) {
          int dl = sp.getDividerLocation();
          pan1.setSize(dl, pan1.getHeight());
        }
      }
    });
    sp.setBounds(10, 10, 780, 320);
    sp.setDividerLocation(0.7);
    add(sp);

    loginBtn.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent event) {
        // While logged in, the button acts as logout. isLogged is cleared before clearForm so the
        // upload controls end up disabled. list.clear() relies on list having been set, which
        // holds because only populateList makes isLogged true.
        if (isLogged) {
          isLogged = false;
          clearCred();
          clearForm();
          YoutubeTableModel model = (YoutubeTableModel) table.getModel();
          model.setRowCount(0);
          list.clear();
          loginBtn.setLabel(constants.getConstant("Login"));
          userTextField.setEnabled(true);
          passwdTextField.setEnabled(true);
        } else {
          // The user name is saved to the properties as soon as the login task is started, not
          // after it succeeds. The catch covers only failures while building or starting the task.
          try {
            EvleRel inst = (EvleRel) AppContext.get("frame");
            AbstractTask task = new YtTask.YouTubeTask(inst, ImgwConstants.getInstance(), YouTubeAction.LOGIN,
                new Object[]{userTextField.getText(), passwdTextField.getText()});
            task.addPropertyChangeListener(inst);
            task.execute();
            DissolverProps.getInstance().setProperty("youtube.user", userTextField.getText());
          } catch (Exception exx) {
            Object[] options = {ImgwConstants.getInstance().getConstant("_STR_OK")};
            JOptionPane.showOptionDialog((JFrame) AppContext.get("frame"), exx.getMessage(),
                ImgwConstants.getInstance().getConstant("_STR_ERROR"),
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                null, options, options[0]);
          }

        }
      }
    });
    saveBtn.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent event) {
        try {
          EvleRel inst = (EvleRel) AppContext.get("frame");

          // The arguments follow the parameter order of YouTubeManager.uploadVideo: user,
          // password, description, tags, file, category term, title, private flag. The combo shows
          // labels, so valuesCat turns the selected label into its term; for example "Gaming"
          // becomes "Games".
          AbstractTask task = new YtTask.YouTubeTask(inst, ImgwConstants.getInstance(), YouTubeAction.UPLOAD,
              new Object[]{userTextField.getText(), passwdTextField.getText(),
                descTextField.getText(), tagsTextField.getText(),
                fileTextField.getText(),
                valuesCat.get(categoryCombobox.getSelectedItem()),
                titleTextField.getText(), cbPrivate.isSelected()});
          task.addPropertyChangeListener(inst);
          task.execute();
        } catch (Exception exx) {
          Object[] options = {ImgwConstants.getInstance().getConstant("_STR_OK")};
          JOptionPane.showOptionDialog((EvleRel) AppContext.get("frame"), exx.getMessage(),
              ImgwConstants.getInstance().getConstant("_STR_ERROR"),
              JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
              null, options, options[0]);
        }
      }
    });

    popupMenu = new JPopupMenu();

    // menu item
    JMenuItem menuItem = new JMenuItem(ImgwConstants.getInstance().getConstant("_STR_DELETE"),
        new ImageIcon(AppContext.getIMGDCore().getResourcePref() + File.separator + "resources"
            + File.separator + "images" + File.separator + "bDelete.gif"));
    menuItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {
        int[] rows = table.getSelectedRows();
        // Only the first selected row is used, as an index into list. With no row selected there
        // is nothing to delete.
        if (rows.length == 0) {
          return;
        }
        // The credentials are read from the fields again; those fields stay disabled while logged
        // in, so they still hold the values used at login.
        YouTubeVideo video = list.get(rows[0]);
        EvleRel inst = (EvleRel) AppContext.get("frame");
        AbstractTask task = new YtTask.YouTubeTask(inst, ImgwConstants.getInstance(), YouTubeAction.DELETE,
            new Object[]{userTextField.getText(), passwdTextField.getText(), video.getVideoId()});
        task.addPropertyChangeListener(inst);
        task.execute();

      }
    });
    popupMenu.add(menuItem);

    JMenuItem menuItemW = new JMenuItem(ImgwConstants.getInstance().getConstant("_STR_WATCH"),
        new ImageIcon(AppContext.getIMGDCore().getResourcePref() + File.separator + "resources"
            + File.separator + "images" + File.separator + "film.png"));
    menuItemW.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {
        try {
          int[] rows = table.getSelectedRows();
          if (rows.length == 0) {
            return;
          }
          // Opens the video's web player page in the default browser. With no selection nothing
          // happens, and any failure, such as an unparsable URL or no browser support, is only
          // printed.
          YouTubeVideo video = list.get(rows[0]);

          Desktop desktop = Desktop.getDesktop();
          URI uri = new URI(video.getWebPlayerUrl());
          desktop.browse(uri);

        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    });
    popupMenu.add(menuItemW);

    // The popup is checked on both press and release because which of the two counts as the popup
    // trigger differs by platform.
    MouseListener popupListener = new PopupListener();
    table.addMouseListener(popupListener);
    // Replaces the multiple-interval mode set earlier, so at most one row is selected and the menu
    // actions act on that row.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    clearForm();
    clearCred();
    // Restores the user name saved by an earlier login attempt, or leaves the field empty if none
    // was saved.
    userTextField.setText(DissolverProps.getInstance().getProperty("youtube.user", ""));
    add(sp);

  }

  private void clearCred() {
    userTextField.setText("");
    passwdTextField.setText("");
  }

  /**
   * Resets the upload fields and selects the first category, which is the alphabetically lowest
   * label. The controls are enabled only while isLogged is true, so callers must set isLogged
   * first.
   */
  public void clearForm() {
    descTextField.setText("");
    tagsTextField.setText("");
    fileTextField.setText("");
    categoryCombobox.setSelectedIndex(0);
    titleTextField.setText("");
    cbPrivate.setSelected(false);
    descTextField.setEnabled(isLogged);
    tagsTextField.setEnabled(isLogged);
    fileTextField.setEnabled(isLogged);
    categoryCombobox.setEnabled(isLogged);
    titleTextField.setEnabled(isLogged);
    cbPrivate.setEnabled(isLogged);
    browseBtn.setEnabled(isLogged);
    saveBtn.setEnabled(isLogged);
  }

  /**
   * Stores the list, rebuilds the table with one 60-pixel row per video showing its first
   * thumbnail and title, then switches the panel to the logged-in state. A video with no
   * thumbnails makes get(0) throw, and a bad thumbnail URL raises MalformedURLException. Either
   * one stops the loop with the table partly filled and the panel still logged out.
   */
  public void populateList(List<YouTubeVideo> list) throws MalformedURLException {
    this.list = list;
    YoutubeTableModel model = (YoutubeTableModel) table.getModel();
    model.setRowCount(0);
    int row = 0;

    model.setRowCount(list.size());
    TableColumn col = table.getColumnModel().getColumn(0);
    col.setPreferredWidth(80);
    for (YouTubeVideo ytv : list) {

      // Each thumbnail image is loaded from its URL while the row is being filled.
      table.setValueAt(new ImageIcon(new URL(ytv.getThumbnails().get(0))), row, 0);
      table.setRowHeight(row, 60);
      model.setValueAt(ytv.getTitle(), row, 1);
      row++;
    }
    // isLogged is set before clearForm so the upload controls come back enabled; the credential
    // fields stay locked until logout.
    isLogged = true;
    clearForm();
    loginBtn.setLabel(ImgwConstants.getInstance().getConstant("Logout"));
    userTextField.setEnabled(false);
    passwdTextField.setEnabled(false);
  }

  /**
   * Fills the combo with the category labels in the map's sorted order, so "Autos & Vehicles"
   * comes first and "Videoblogging" last.
   */
  public void populateComboCategory() {
    categoryCombobox.removeAllItems();

    for (String key : valuesCat.keySet()) {
      categoryCombobox.addItem(key);
    }
  }

  class PopupListener extends MouseAdapter {

    @Override
    public void mousePressed(MouseEvent e) {
      showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      showPopup(e);
    }

    private void showPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }
}
