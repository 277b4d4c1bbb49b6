/*
 * Runs one YouTube account operation as an indeterminate background task. The constructor records
 * the action and its positional params, and abstractOperation() casts them out, calls the matching
 * YouTubeManager method and pushes the returned video list into the tab's shared YouTubePanel.
 * Failures are printed and rethrown as a plain Exception carrying only the message.
 */
package net.sf.evlerel.plugins.youtube;

import evlerel.EvleRel;
import evlerel.viewer.ImgwConstants;
import evlerel.widgets.AbstractTask;

import java.util.List;

public class YtTask
{
  public static class YouTubeTask extends AbstractTask
  {
    private Object[] params = null;
    YouTubePanel.YouTubeAction action = null;
    
    /**
     * Layout of params by action: LOGIN [user, passwd]; UPLOAD [user, passwd, desc, tags, fn, cat,
     * title, isPrivate as Boolean]; DELETE [user, passwd, videoId].
     */
    public YouTubeTask(EvleRel gui, ImgwConstants po, YouTubePanel.YouTubeAction action, Object[] params)
    {
      super(gui, po);
      this.params = params;
      this.action = action;
    }
  
    @Override
    public boolean getIndeterminate()
    {
      // The operation's duration is unknown, so progress is always reported as indeterminate.
      return true;
    }
  
    @Override
    public void abstractOperation() throws Exception
    {
      String user = null;
      String passwd = null;
      
      // Each branch replaces the panel's list with whatever the manager returns, so the table
      // shows the account as it is after the operation; an action value without a case does
      // nothing.
      switch (action)
      {
        case LOGIN:
          user = (String)params[0];
          passwd = (String)params[1];
          try
          {
            List<YouTubeVideo> list = YouTubeManager.retrieveMyVideos(user, passwd);
            YoutubeTabItem.youtubePanel().populateList(list);
          }
          catch(Throwable e)
          {
            e.printStackTrace();
            // Wrapping turns any Throwable, errors included, into the checked Exception this
            // method declares, dropping the original type and cause.
            throw new Exception(e.getMessage());
          }
          break;

        case UPLOAD:
          user = (String)params[0];
          passwd = (String)params[1];
          String desc = (String)params[2];
          String tags = (String)params[3];
          String fn = (String)params[4];
          String cat = (String)params[5];
          String title = (String)params[6];
          Boolean isPrivate = (Boolean)params[7];
          try
          {
            List<YouTubeVideo> list = YouTubeManager.uploadVideo(user, passwd, desc, tags, fn, cat, title, isPrivate);
            YoutubeTabItem.youtubePanel().populateList(list);
            // The form is cleared only after both the upload and the list refresh succeed, so a
            // failed upload keeps the user's input.
            YoutubeTabItem.youtubePanel().clearForm();
          }
          catch(Throwable e)
          {
            e.printStackTrace();
            throw new Exception(e.getMessage());
          }
          break;
          
        case DELETE:
          user = (String)params[0];
          passwd = (String)params[1];
          String videoId = (String)params[2];
          try
          {
            List<YouTubeVideo> list = YouTubeManager.deleteVideo(user, passwd, videoId);
            YoutubeTabItem.youtubePanel().populateList(list);
          }
          catch(Throwable e)
          {
            e.printStackTrace();
            throw new Exception(e.getMessage());
          }
          break;
      }
    }
  
    @Override
    public void doFinalOperation()
    {
    }
  }
  
}
