/*
 * Helpers that connect NetBeans platform objects with Swing actions: building an action that opens
 * a TopComponent, copying a button's label, tooltip and icon into an action, and running an action
 * registered in the configuration filesystem by its path. The methods are static and independent,
 * and none keeps state.
 */
package de.mideno.isbs.reiser.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.openide.cookies.InstanceCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;

public class ActionUtil {

    /**
     * Wraps the open action so the returned action carries the component's name, icon and tooltip;
     * the display name falls back to getName() when it is null.
     */
    public static Action getOpenActionFromTopComponent(TopComponent topComponent) {
        final String displayName = topComponent.getDisplayName();
        final String name = (displayName == null) ? topComponent.getName() : displayName;
        Action openAction = TopComponent.openAction(topComponent, name, null, false);
        // The returned action only delegates to openAction, so the name, icon and tooltip set
        // below live on this wrapper and openAction's own values are left as they are.
        Action action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openAction.actionPerformed(e);
            }
        };
        action.putValue(Action.NAME, name);
        // The component icon is an Image and is converted to a Swing Icon only when present,
        // otherwise SMALL_ICON is set to null.
        action.putValue(Action.SMALL_ICON, topComponent.getIcon() == null ? null : ImageUtilities.image2Icon(topComponent.getIcon()));
        action.putValue(Action.SHORT_DESCRIPTION, topComponent.getToolTipText());
        return action;
    }
    /**
     * Overwrites the action's name, tooltip and icon with the button's current values and returns
     * the same action object.
     */
    public static Action setupAction(JButton button, Action action) {
        action.putValue(Action.NAME, button.getText());
        action.putValue(Action.SHORT_DESCRIPTION, button.getToolTipText());
        action.putValue(Action.SMALL_ICON, button.getIcon());
        return action;
    }

    /**
     * Resolves the path in the configuration filesystem, creates the registered instance and fires
     * it with a null event; a missing cookie or a non-Action instance does nothing, and any
     * exception is shown in an error dialog naming the path.
     */
    public static void callActionByUrl(String url) {
        try {
            FileObject actionFile = FileUtil.getConfigFile(url);
            DataObject dob = DataObject.find(actionFile);
            InstanceCookie ic = dob.getLookup().lookup(InstanceCookie.class);
            if (ic != null) {
                Object instance = ic.instanceCreate();
                if (instance instanceof Action) {
                    Action action = (Action) instance;
                    action.actionPerformed(null);            
                }
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.toString() + "\n URL = " + url, "Fehler: callActionByUrl", JOptionPane.ERROR_MESSAGE);
        }
    }

}
