/*
 * Holds the rows of the YouTube video table as a read-only DefaultTableModel whose first column
 * renders as an icon; every constructor only forwards to the matching DefaultTableModel one.
 */
package net.sf.evlerel.plugins.youtube;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class YoutubeTableModel extends DefaultTableModel
{
  public YoutubeTableModel()
  {
    super();
  }

  public YoutubeTableModel(int rowCount, int columnCount)
  {
    super(rowCount, columnCount);
  }
  
  @SuppressWarnings("unchecked")
  public YoutubeTableModel(Object[] columnNames, int rowCount)
  {
    super(columnNames, rowCount);
  }
  
  @SuppressWarnings("unchecked")
  public YoutubeTableModel(Object[][] data, Object[] columnNames)
  {
    super(data, columnNames);
  }
  
  public YoutubeTableModel(Vector columnNames, int rowCount)
  {
    super(columnNames, rowCount);
  }
  
  @SuppressWarnings("unchecked")
  public YoutubeTableModel(Vector data, Vector columnNames)
  {
    super(data, columnNames);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public boolean isCellEditable(int row, int col)
  {
    // Every cell is read-only, whatever the row or column.
    return false;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class getColumnClass(int c)
  {
    if (c == 0) {
      return ImageIcon.class;
    } else {
      // Other columns take the class of their row-0 value, so renderers follow the data; a null
      // cell there yields a null class, and row 0 must exist.
      Object o = getValueAt(0, c);
      return (o == null) ? null : o.getClass();
    }
  }
}
